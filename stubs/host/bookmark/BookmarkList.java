// Stands in for the IM host's contact list.
package bookmark;

import java.util.Hashtable;

public class BookmarkList
{
  static BookmarkList bm = new BookmarkList();
  /** "<imType> <id>" to "<mode> <status>". */
  public Hashtable statuses = new Hashtable();

  public static BookmarkList getBM()
  {
    return bm;
  }

  public void setIMStatus(int imType, String id, String mode, String status)
  {
    statuses.put(imType + " " + id, mode + " " + status);
    System.out.println("status: " + imType + " " + id + " " + mode + " " + status);
  }
}

// Stands in for the IM host's contact list.
package bookmark;

public class BookmarkList
{
  static BookmarkList bm = new BookmarkList();

  public static BookmarkList getBM()
  {
    return bm;
  }

  public void setIMStatus(int imType, String id, String mode, String status)
  {
    System.out.println("status: " + imType + " " + id + " " + mode + " " + status);
  }
}

// Stands in for the IM host's user info.
package eeray.generated;

public class IMUserInfo
{
  int imType;
  String handle;

  public int getIMType()
  {
    return imType;
  }

  public void setIMType(int imType_)
  {
    imType = imType_;
  }

  public String getHandle()
  {
    return handle;
  }

  public void setHandle(String handle_)
  {
    handle = handle_;
  }
}

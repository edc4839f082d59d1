// Stands in for the IM host's received message.
package im;

public class IMessage
{
  int im;
  String handle;
  String body;

  public void setIm(int im_)
  {
    im = im_;
  }

  public void setHandle(String handle_)
  {
    handle = handle_;
  }

  public void setBody(String body_)
  {
    body = body_;
  }
}

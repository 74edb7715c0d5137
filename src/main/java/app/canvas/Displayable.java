/*
 * Base class holding a size set through setSize and read back through its getters, plus a shown
 * flag.
 */
package app.canvas;

public abstract class Displayable
{
  private int height;
  private int width;
  private boolean shown;
  
  public int getHeight()
  {
    return height;
  }
  
  public int getWidth()
  {
    return width;
  }
  
  public boolean isShown()
  {
    return (shown);
  }
  


  protected void setSize(int width, int height)
  {
    this.width = width;
    this.height = height;
  }
}

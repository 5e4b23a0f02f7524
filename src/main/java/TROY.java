/*
 * MIDlet lifecycle: each start re-initialises and shows one lazily created MainScreen, while pause
 * and destroy call its static release.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TROY extends MIDlet {
  public TROY() {

  }
  private MainScreen screen = null;
  public void startApp()
  {
    // Created once, so a restart after pause reuses the same screen object.
    if (this.screen == null) {
      screen = new MainScreen(this);
    }
    screen.init();
    Display.getDisplay(this).setCurrent(screen);
  }

  public final void pauseApp() {
    MainScreen.release();
  }

  public void destroyApp(boolean unconditional) {
    MainScreen.release();
  }

  public final void exitApp() {
    destroyApp(false);
    notifyDestroyed();
  }
}

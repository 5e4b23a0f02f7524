/*
 * Stand-in for the store's purchase screen (outside code, not available here). It shows itself
 * and answers unpaid; only a test's own call to purchaseDone(true) makes it answer paid.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class BuyUICanvas extends Canvas {
	private final WrapperMidlet midlet;

	public BuyUICanvas(WrapperMidlet midlet) {
		this.midlet = midlet;
		Display.getDisplay(midlet).setCurrent(this);
	}

	protected void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0xffffff);
		g.drawString("Troy is not purchased.", getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
		g.drawString("The store is not available.", getWidth() / 2, getHeight() / 2 + 16, Graphics.HCENTER | Graphics.BASELINE);
	}

	// The store's answer; a paid answer lets the wrapper start the game.
	public void purchaseDone(boolean paid) {
		if (paid) {
			midlet.checkDone = true;
			midlet.loadDeveloperMidlet();
		}
	}
}

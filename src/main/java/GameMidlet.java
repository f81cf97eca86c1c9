import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// Starts the game: the first startApp sets up the canvas and the level, a later one resumes.
public final class GameMidlet extends MIDlet {
	protected final void startApp() {
		if (Game.canvas == null) {
			Game.midlet = this;
			Game.canvas = new GameCanvas();
			Game.startLevel();
			Display.getDisplay(this).setCurrent(Game.canvas);
			Game.canvas.start();
		} else {
			Game.canvas.resumeGame();
		}
	}

	protected final void pauseApp() {
		GameCanvas.pauseGame();
	}

	protected final void destroyApp(boolean unconditional) {
		Game.canvas.stop();
	}
}

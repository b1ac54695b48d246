/*
 * Fixed-size canvas that loads an image resource beside this class and draws it at the top-left
 * corner.
 */
import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;

public class ImageCanvas extends Canvas {

	private Image myImage;

	public ImageCanvas(String imageName,int w,int h) {

		setSize(w,h);
		myImage = getToolkit().createImage(getClass().getResource(imageName));
	}

	public void paint(Graphics g) {
		g.drawImage(myImage,0,0,this);
	}
}

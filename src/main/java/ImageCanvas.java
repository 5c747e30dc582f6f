import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * A Canvas that draws the image it is given. Its preferred size is the
 * image's, so that a frame packed around it fits the image.
 */
public class ImageCanvas extends Canvas {

    private Image image = null;

    public void setImage(Image image) {
        this.image = image;
        invalidate();
    }

    public Dimension getPreferredSize() {
        if (image == null) return super.getPreferredSize();
        return new Dimension(image.getWidth(this), image.getHeight(this));
    }

    public void paint(Graphics g) {
        if (image != null) g.drawImage(image, 0, 0, this);
    }
}

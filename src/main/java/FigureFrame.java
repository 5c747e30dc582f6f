/*
 * Shows one figure image of a parent object in a resizable window with Done and Download buttons.
 * The constructor only builds the window, and the caller then calls fetchData. fetchData posts the
 * parent's type, owner and name and the figure name to a server handler, reads back a relative
 * "url", prefixes it with the webserver property, waits for the image to load and binds it to the
 * canvas. theUrl is written by fetchData and read by download, which either streams the image to a
 * local file over an authenticated connection (applications) or asks the applet context to open it
 * in a new browser window.
 */
import java.applet.AppletContext;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.tools.codec.Base64Encoder;

/** PURPOSE: Display a figure in its own window. Offer a Download option for applications
**
**	SYSTEM: SEDAT
**/

public class FigureFrame extends Frame {

	/**
	 * Gives the server handler its access control, and gives download the application/applet
	 * switch, the user credentials and the applet context.
	 */
	private Authoriser auth;
	private ObjectID parent;
	private String figureName;	// Name of figure
	private ImageCanvas imageCanvas;
	/**
	 * Stays null until fetchData succeeds, which is why the Download button starts disabled.
	 */
	private URL theUrl;
	private Button downloadButton;

	public FigureFrame(ObjectID parent, String figureName, Authoriser auth) {

		this.parent = parent;
		this.figureName = figureName;
		this.auth = auth;

		setResizable(true);
		setSize(new Dimension(300, 300));
		setResizable(true);

		// Closing the window disposes it, just as the Done button does.
		addWindowListener(
			new WindowAdapter() {
				public void windowClosing(WindowEvent evt) {
					dispose();
				}
			}
		);

		makeGUI();

	}

	// Construct the GUI
	private void makeGUI() {

		setTitle("FIGURE : " + parent.getOwnerAndName() + ":" + figureName);

		// Layout
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);

		// Canvas
		imageCanvas = new ImageCanvas();
		// Grid cell (0,0) filled in both directions; the weights of 100 let the canvas share extra
		// space when the frame is resized.
		layout.setConstraints(imageCanvas, Sedat.makeGridCons(0, 0, 1, 1, 100, 100, java.awt.GridBagConstraints.BOTH, java.awt.GridBagConstraints.CENTER, 0, 0, 0, 0, 0, 0) );
		add(imageCanvas);

		// Bottom Panel
		Panel buttonPanel = new Panel();

		// Done
		Button doneButton = new Button("Done");
		doneButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					dispose();
				}
			}
		);
		buttonPanel.add(doneButton);

		// Download
		downloadButton = new Button("Download");
		downloadButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					download();
				}
			}
		);
		buttonPanel.add(downloadButton);
		// Enabled only by fetchData, after theUrl is set and the image wait has finished.
		downloadButton.setEnabled(false);

		layout.setConstraints(buttonPanel, Sedat.makeGridCons(0, 1, 1, 1, 100, 100, java.awt.GridBagConstraints.BOTH, java.awt.GridBagConstraints.CENTER, 0, 0, 0, 0, 0, 0) );
		add(buttonPanel);

		pack();

	}

	/**
	 * Blocks the calling thread until the image finishes loading. Each failure shows an Alert and
	 * returns with Download still disabled, and every exit after the Pending dialog is created
	 * disposes it.
	 */
	public void fetchData() {

		// =============================================
		// Access information in cgi server
		// =============================================
		CGIDataHandler h;
		// A failure here returns before the Pending dialog exists, so there is nothing to dispose.
		try {
			h = new CGIDataHandler(new java.net.URL(SedatProperties.get("02-F-GU"))
				, "figureFrame", auth);
		} catch(java.io.IOException e) {
			new Alert(this, "Connection to server failed.\n" + e);
			return;
		}

		// Set up data
		Pending pending = new Pending(this, "Fetching image ...");
		Hashtable data = new Hashtable(4);
		data.put("object.type", parent.getTypeString());
		data.put("object.owner", parent.getOwner());
		data.put("object.name", parent.getName());
		data.put("figureName", figureName);

		try {
			h.sendData(data);
			data = h.readData();
		} catch(FileNotFoundException e) {
			new Alert(this, "Bad authorisation");
			pending.dispose();
			return;
		} catch(java.io.IOException e) {
			new Alert(this, "Connection to server failed." + e);
			pending.dispose();
			return;
		}

		if (!CGIDataHandler.statusOK(this, data)) {
			pending.dispose();
			return;
		}

		// The "url" entry is taken to be a Vector whose first element is the path, and it is
		// joined to the webserver property with no separator added, so one of the two must supply
		// the slash.
		String urlPart = (String) ((Vector) data.get("url")).elementAt(0);

		try {
			theUrl = new URL(SedatProperties.get("webserver") +urlPart);
			Toolkit tk = getToolkit();
			// getImage returns at once and loads asynchronously, so the MediaTracker wait below is
			// what makes the image complete before it is shown.
			Image image = tk.getImage(theUrl);
			// Load the file completely. Pass parent/observer. NB ID is just an arbitrary number.
			MediaTracker tracker = new MediaTracker(imageCanvas);
			tracker.addImage(image, 0);
			try {
				// Returns when the image has loaded, aborted or errored; load errors are not
				// thrown, so the image is still set and Download still enabled in that case.
				tracker.waitForID(0);
			} catch (InterruptedException e) {
				pending.dispose();
				new Alert(this, "Image loading interrupted : " + e);
				return;
			}
			// Bind the image to the canvas
			imageCanvas.setImage(image);
			imageCanvas.repaint();
			downloadButton.setEnabled(true);
			// Packs again so the layout can reflect the canvas now holding the image.
			pack();

			pending.dispose();

		} catch (IOException e) {
			pending.dispose();
			new Alert(this, "Image loading failed : " + e);
		}

	}

	private void download() {

		// ========================================================
		// Applications save the file locally.
		// Applets show the document in a new window instead
		// ========================================================
		if (auth.isApplication()) {

			Pending pending = new Pending(this, "Saving file...");
			// Builds the "user:password" pair that is encoded for the HTTP Basic Authorization
			// header.
			Base64Encoder encoder = new Base64Encoder(auth.getUser() + ":" + auth.getPassword());

			try {
				URLConnection conn = theUrl.openConnection();
				conn.setRequestProperty("Authorization", "BASIC " + encoder.processString());
				conn.setRequestProperty("Content-type", "image/jpeg");
				conn.setDoInput(true);
				// openConnection does not connect yet; the connection is only made by
				// getInputStream, so cancelling the dialog leaves no stream to close.
				FileDialog fd = new FileDialog(this, "Choose Figure File", FileDialog.SAVE);
				fd.show();
				// Dialog cancelled
				if (fd.getFile() == null) {
					pending.dispose();
					return;
				}
				File file = new File(fd.getDirectory(), fd.getFile());
				BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));

				// Copies in 512-byte chunks until read returns -1 at end of stream, writing only
				// the num bytes actually read each time.
				byte [] buf = new byte[512];
				int num = bis.read(buf, 0, buf.length);
				while (num != -1) {
					bos.write(buf, 0, num);
					num = bis.read(buf, 0, buf.length);
				}

				bos.flush();
				bos.close();
				bis.close();

				pending.dispose();
				new Alert(this, "Image downloaded");

			} catch(IOException e) {
				pending.dispose();
				new Alert(this, "Failed saving figure\n" + e);
			}

		} else {
			// Applet path: the image is opened in a new browser window, and nothing happens when
			// there is no applet context.
			AppletContext context = auth.getAppletContext();
			if (context != null) {
				context.showDocument(theUrl, "_blank");
			}
		}
	}

}

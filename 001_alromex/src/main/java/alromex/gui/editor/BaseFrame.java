/*
 * Builds a frame that hosts a content panel in the center, with Close and Help buttons below it.
 * It hands the help id, title, show and close events on to that content, in the same way as
 * BaseDialog. Content that implements BaseDialogContent supplies the help id and title when the
 * frame has none of its own. Content that implements BaseDialogContentVisibility is told when the
 * frame is shown or closed. An optional scale factor enlarges the packed size.
 */
package alromex.gui.editor;

import alromex.gui.HelpViewer;
import alromex.gui.Utilities;
import alromex.gui.util.MenuFrame2;
import alromex.platf.NativeFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * A GUI frame with Help and delegating methods to content dialog
 * like BaseDialog.
 */
public class BaseFrame extends MenuFrame2 {

	/**
	 * help id. If null it will be retrieved from embedded content.
	 */
	private String dialogHelpID;

	/**
	 * Cast to BaseDialogContent whenever no help id or title is set on the frame, so such content
	 * must implement that interface.
	 */
	private JPanel dialogContent;

	/**
	 * apply extra scale to standard size; default value: 1.0
	 */
	private double extraSize = 1.0;

	/** Creates new form BaseFrame */
	public BaseFrame() {
		initComponents();
		// init packs the frame, so it has to run after the widgets and any content are in place.
		init();
	}

	/** constructor using other content */
	public BaseFrame(JPanel content) {
		initComponents();
		// Set before init so the first pack already measures the content.
		setFrameContent(content);
		init();
	}

	/** constructor using other content and a scale for base size */
	public BaseFrame(JPanel content, double scale) {
		this(content);
		// Set after this(content) has packed, so the scale takes effect only at the next pack, for
		// example the one in show().
		extraSize = scale;
	}

	private void init() {
		// The menu bar is attached only when the platform helper asks for a frame menu;
		// getWindowMenu depends on this.
		if (NativeFactory.getNativeUtil().showFrameMenu())
			setJMenuBar(menuBar);
		collectionMenuItem.setEnabled(false);
		pack();
	}

	private void initComponents() {
        jPanel1 = new JPanel();
        contentPanel = new JPanel();
        jPanel2 = new JPanel();
        helpButton = new JButton();
        closeButton = new JButton();

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 100, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 100, Short.MAX_VALUE)
        );

        // Closing from the window border takes the same route as the Close button, so the content
        // is notified either way.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        contentPanel.setLayout(new BorderLayout());
        getContentPane().add(contentPanel, BorderLayout.CENTER);

        helpButton.setText(Utilities.getString("alromex/text/GuiText", "DIALOG_HELP"));
        // Stays disabled until a help id is known; setDialogHelpID and setFrameContent enable it
        // again.
        helpButton.setEnabled(false);
        helpButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                helpButtonActionPerformed(evt);
            }
        });

        closeButton.setText(Utilities.getString("alromex/text/GuiText", "DIALOG_CLOSE"));  // NOI18N
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // A stretchable leading gap (at least 234) pushes Close and then Help to the right edge.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap(234, Short.MAX_VALUE)
                .add(closeButton)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(helpButton)
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(helpButton)
                    .add(closeButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel2, BorderLayout.SOUTH);
    }

    private void helpButtonActionPerformed(ActionEvent evt) {
    	HelpViewer hv = HelpViewer.getHelpViewer();
    	hv.showHelp(this, getDialogHelpID());
    	
    }

    private void closeButtonActionPerformed(ActionEvent evt) {
		closeFrame();
    }

    private void formWindowClosing(WindowEvent evt) {
		closeFrame();
    }
	
    /**
    * @param args the command line arguments
    */
   public static void main(String args[]) {
	   java.awt.EventQueue.invokeLater(new Runnable() {
		   public void run() {
			   new BaseFrame().setVisible(true);
		   }
	   });
   }


	/** like dispose, but also informs content */
	public void closeFrame() {
		// Hides the frame first, then tells the content it closed with status 0, then disposes the
		// frame.
		setVisible(false);
		JPanel con = getFrameContent(); 
		if (con instanceof BaseDialogContentVisibility)
			((BaseDialogContentVisibility)con).doClose(0);
		dispose();
	}
	/**
	 * additional effect of changing size by a certain factor
	 */
	@Override
	public void pack() {
		super.pack();
		// Scales the packed size; for example, 400x300 with extraSize 1.5 becomes 600x450. A value
		// of 1.0 or any value of zero or below leaves the pack result as it is.
		if (extraSize != 1.0 && extraSize > 0.0) {
			setSize( (int) (extraSize * getWidth()), 
					(int) (extraSize * getHeight()));
		}
	}
	
	/** inform dialog too */
	@Override
	public void show() {
		// Repacks on every show, so the content's current preferred size and the scale are applied
		// before doShow and display.
		pack();
		JPanel con = getFrameContent(); 
		if (con instanceof BaseDialogContentVisibility)
			((BaseDialogContentVisibility)con).doShow();		
		super.show();
	}

	@Override
	protected JMenu getWindowMenu() {
		// Returns null when the menu bar is hidden, so no window menu is offered.
		if (menuBar.isVisible())
			return windowMenu;
		return null;
	}
	
	
	
	/**
	 * A help id set on the frame wins over the content's own; with neither, null leaves Help
	 * disabled.
	 */
	public String getDialogHelpID() {
		if (dialogHelpID != null)
			return dialogHelpID;
		if (dialogContent == null)
			return null;
    	BaseDialogContent dc = (BaseDialogContent)dialogContent;
		return dc.getDialogHelpID();
	}

	
	public void setDialogHelpID(String id) {
		dialogHelpID = id;
		helpButton.setEnabled(getDialogHelpID() != null);
	}


	public JPanel getFrameContent() {
		return dialogContent;
	}


	public void setFrameContent(JPanel content) {
		dialogContent = content;
		contentPanel.add(dialogContent, BorderLayout.CENTER);
		// Re-evaluated here because the new content may supply a help id.
		helpButton.setEnabled(getDialogHelpID() != null);
		// A title already set is kept; only an empty one is taken from the content.
		setTitle(getFrameTitle());
		
	}

	
	/**
	 * Never returns null: a missing content or a null content title gives "".
	 */
	public String getFrameTitle() {
    	String t = getTitle();
    	if ((t != null) && (t.length() > 0))
    		return t;
		if (dialogContent == null)
			return "";
    	BaseDialogContent dc = (BaseDialogContent)dialogContent;
		t = dc.getDialogTitle();
		return (t != null) ? t : "";

	}

    
    // Variables declaration - do not modify
    private JButton closeButton;
    private JPanel contentPanel;
    private JButton helpButton;
    private JPanel jPanel1;
    private JPanel jPanel2;
    // End of variables declaration

}

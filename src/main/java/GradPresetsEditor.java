/*
 * Desktop editor for a file of gradient presets, stored as one serialized Vector that is rewritten
 * in full after every add, rename or delete. Picking a list entry copies that preset into the
 * shared painter shown by the top canvas. Edit copies the same painter into a GradDesignerDialog.
 * When that dialog applies, update copies the result back and suggests a new name, so Add can
 * store the edited gradient as a new preset. Since each change is saved at once, Quit exits
 * without writing.
 */
import grad.BasicGradientPainter;
import grad.GradientCanvas;
import grad.LinearGradientPainter;
import grad.PresetGradientPainter;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class GradPresetsEditor extends Frame implements ActionListener, ItemListener, Observer {

	File presetsFile;

	GradDesignerDialog dialog;

	List presetList;
	TextField presetName;
	Button presetRenameButton;
	Button presetDeleteButton;
	Button presetAddButton;

	Button dialogButton;
	Button exitButton;

	Panel buttonPanel;

	Vector presetVector;

	LinearGradientPainter grad;
	GradientCanvas canvas;

	/**
	 * The single argument is the presets file path; it is also the write target, so a path that
	 * does not exist yet starts an empty set.
	 */
	public static void main(String args[]) {
		if (args.length < 1) {
			System.out.println("Usage: java GradPresetsEditor presetfile");
			System.exit(0);
		}

		GradPresetsEditor gpe = new GradPresetsEditor(args[0]);
		gpe.show();
	}

	public GradPresetsEditor(String fn) {
		super("Gradients Preset Editor");

		presetsFile = new File(fn);
		dialog = new GradDesignerDialog(this,"Gradient Preset Editor");
		// Registering here is what makes the dialog's OK and Apply buttons reach update below.
		dialog.addApplyObserver(this);


		presetList = new List(6);
		presetList.addItemListener(this);
		presetName = new TextField(16);

		presetRenameButton = new Button("Rename");
		presetRenameButton.addActionListener(this);
		presetDeleteButton = new Button("Delete");
		presetDeleteButton.addActionListener(this);
		presetAddButton = new Button("Add");
		presetAddButton.addActionListener(this);

		dialogButton = new Button("Edit");
		dialogButton.addActionListener(this);
		exitButton = new Button("Quit");
		exitButton.addActionListener(this);


		presetVector = new Vector();
		grad = new LinearGradientPainter(Color.blue,Color.black);

		canvas = new GradientCanvas(grad);
		canvas.setSize(240,50);
		add(presetList,BorderLayout.CENTER);

		add(canvas,BorderLayout.NORTH);

		Panel bottomPanel = new Panel(new BorderLayout(2,2));
		bottomPanel.add(presetName,BorderLayout.NORTH);
		buttonPanel = new Panel();
		buttonPanel.add(presetRenameButton);
		buttonPanel.add(presetDeleteButton);
		buttonPanel.add(presetAddButton);
		buttonPanel.add(dialogButton);
		buttonPanel.add(exitButton);
		bottomPanel.add(buttonPanel,BorderLayout.SOUTH);
		add(bottomPanel,BorderLayout.SOUTH);

		// attempt to read presets

		FileInputStream fis = null;
		// Any read failure, including a missing file, leaves presetVector as the empty Vector
		// created above, so the editor still opens with an empty list.
		try {
			fis = new FileInputStream(presetsFile);
			ObjectInputStream ois = new ObjectInputStream(fis);
			ois.setObjectInputFilter(JuliaExplorerFrame.DATA_FILTER);
			presetVector = (Vector) ois.readObject();
			repopulateList(false);
			ois.close();
		} catch (Exception e) {
			// may be creating new file, or could be IO error
			System.err.println("Could not read presets file " + presetsFile);
			System.err.println("Exception was: " + e);
			// Closes the raw stream when the failure came before the ObjectInputStream took it
			// over.
			if (fis != null) try { fis.close(); } catch (IOException ig) {}
		}

		pack();

	}

	/**
	 * With replace true, the item text at each existing index is overwritten and the count is
	 * unchanged, which suits rename. With false, the list is cleared and rebuilt, which add and
	 * delete need because the count changes.
	 */
	public synchronized void repopulateList(boolean replace) {
		if (!replace) {presetList.removeAll();}
		int lim = presetVector.size();
		for (int i=0; i < lim; i++) {
			if (replace) {
				presetList.replaceItem(presetVector.elementAt(i).toString(),i);
			} else {
				presetList.add(presetVector.elementAt(i).toString());
			}
		}
	}

	public synchronized void changed(boolean replace) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(presetsFile);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(presetVector);
			oos.close();
		} catch (IOException ie) {
			// warn
			System.err.println("Could not rewrite presets file " + presetsFile);
			System.err.println("Exception was: " + ie);
			if (fos != null) try { fos.close(); } catch (IOException ig) {}
		}
		// Runs even when saving failed, so the list always mirrors the in-memory vector rather
		// than the file.
		repopulateList(replace);
	}

	public synchronized void rename() {
		int sel = presetList.getSelectedIndex();
		if (sel < 0) {
			System.err.println("Could not rename, no item selected.");
		} else {
			String newname = presetName.getText();
			if (newname.length() < 1) {
				System.err.println("Could not rename, new name too short.");
			} else {
				PresetGradientPainter pgp = (PresetGradientPainter)presetVector.elementAt(sel);
				pgp.setName(newname);
				// True because a rename keeps every index in place, so only the item text needs
				// replacing.
				changed(true);
			}
		}
	}

	public synchronized void delete() {
		int sel = presetList.getSelectedIndex();
		if (sel < 0) {
			System.err.println("Could not delete, no item selected.");
		} else {
			presetVector.removeElementAt(sel);
			changed(false);
		}
	}

	/**
	 * Builds the new preset from the current painter, whether it came from a list pick or from an
	 * applied designer edit.
	 */
	public synchronized void add() {
		String newname = presetName.getText();
		if (newname.length() < 1) {
			System.err.println("Could not add, new name too short.");
		} else {
			PresetGradientPainter pgp = new PresetGradientPainter(newname,grad);
			presetVector.addElement(pgp);
			changed(false);
		}
	}

	/**
	 * Only SELECTED events matter; a deselect leaves the painter showing the last gradient.
	 */
	public void itemStateChanged(ItemEvent ie) {
		if (ie.getStateChange() == ItemEvent.SELECTED) {
			int sel = presetList.getSelectedIndex();
			if (sel >= 0) {
				PresetGradientPainter pgp = (PresetGradientPainter)presetVector.elementAt(sel);
				grad.copyFrom(pgp);
			}
		}
	}

	public void actionPerformed(ActionEvent ae) {

		Component src = (Component) ae.getSource();
		if (src == presetAddButton) {
			add();
		} else if (src == presetRenameButton) {
			rename();
		} else if (src == presetDeleteButton) {
			delete();
		} else if (src == dialogButton) {
			dialog.getPainter().copyFrom(grad);
			dialog.setVisible(true);
		} else if (src == exitButton) {
			System.exit(0);
		}
	}

	/**
	 * The argument is the dialog's painter. The list selection is dropped because the painter no
	 * longer matches that preset, so Rename and Delete report no item until one is picked again.
	 * For example, "Sunset" is offered as "Sunset (edited)" in the name field.
	 */
	public void update(Observable o, Object arg) {
		if (arg instanceof BasicGradientPainter) {
			grad.copyFrom((BasicGradientPainter)arg);
			int sel = presetList.getSelectedIndex();
			if (sel >= 0) {
				presetList.deselect(sel);
				String newname = ((PresetGradientPainter)presetVector.elementAt(sel)).getName();
				newname = newname + " (edited)";
				presetName.setText(newname);
			}
		}
	}
}

/*
 * Builds a fixed-layout Swing window that runs a DownloadItems worker over a range of item ids,
 * collects the items it parses, and saves both the item list and its own settings as JSON files.
 * Static state is shared with the worker: itemList, grabberSettings, running, the status label,
 * the list and the check boxes. The worker reaches that state through updateStartId, updateList
 * and writeItems, queued on the event thread. At construction onStart loads settings.json and
 * list.json and fills the inputs; Apply and the check boxes save settings at once. Start/Stop goes
 * through runIds, which either locks the inputs and launches a worker from the saved start id, or
 * stops it and unlocks them.
 */
package watson.runescape;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class Grabber extends JFrame {

	private static final long serialVersionUID = -8286836723407262803L;
	/**
	 * Set only in runIds. It is read by the check box handlers, updateStartId and the worker's
	 * state listener to decide what they do.
	 */
	private static boolean running = false;
	/**
	 * The four instances cover each combination of pretty printing and Expose filtering that
	 * writeItems chooses from. This one also writes settings.json and is handed to the worker for
	 * parsing.
	 */
	private static final Gson jsonParser = new GsonBuilder().create();
	private static final Gson prettyParser = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * Only fields marked with Gson's Expose annotation are written. An item list saved this way
	 * reloads with the other fields left at their defaults.
	 */
	private static final Gson simpleParser = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
	private static final Gson prettySimpleParser = new GsonBuilder().setPrettyPrinting()
			.excludeFieldsWithoutExposeAnnotation().create();
	/**
	 * Both paths are relative, so the files live in the process's working directory.
	 */
	private static final File settingsFile = new File("settings.json");
	private static final File listFile = new File("list.json");
	public static final String URL_START = "http://services.runescape.com/m=itemdb_rs/api/catalogue/detail.json?item=";
	/**
	 * onStart replaces this list with the loaded one, so keep no reference to the earlier list.
	 * Items are appended by the worker's queued Runnables.
	 */
	public static ArrayList<RSItem> itemList = new ArrayList<>();
	/**
	 * Replaced in onStart when settings.json parses to a non-null value.
	 */
	private static Settings grabberSettings = new Settings();
	private JPanel contentPane;
	/**
	 * These components are static so the static methods can reach them. They stay null until a
	 * Grabber is constructed, so updateList, writeItems and updateStartId need the window built
	 * first.
	 */
	private static JLabel lblStatus;
	public static JLabel lblItemNumber;
	private JTextField idField;
	private JTextField nameField;
	private static JList<RSItem> list;
	private JScrollPane scrollPane;
	private DownloadItems downloadThread;
	private JButton btnStart;
	private IntegerField startAtField;
	private IntegerField stopAtField;
	private static JCheckBox chckbxPrettyPrint;
	private static JCheckBox chckbxSimpleFile;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// The frame is built on the event thread, as Swing requires. A failure while building is
		// only printed.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					new Grabber();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public Grabber() {
		setResizable(false);
		setTitle("RS-GE ID Grabber by SampleMaker");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 450, 300);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// With no layout manager every component is placed by its setBounds call, and
		// setResizable(false) keeps the frame at the size those bounds assume.
		contentPane.setLayout(null);

		lblStatus = new JLabel("Starting up...");
		lblStatus.setHorizontalAlignment(SwingConstants.CENTER);
		lblStatus.setBounds(10, 11, 414, 14);
		contentPane.add(lblStatus);

		JLabel lblId = new JLabel("ID:");
		lblId.setHorizontalAlignment(SwingConstants.RIGHT);
		lblId.setBounds(183, 198, 46, 14);
		contentPane.add(lblId);

		JLabel lblName = new JLabel("Name:");
		lblName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblName.setBounds(183, 223, 46, 14);
		contentPane.add(lblName);

		JLabel lblTotal = new JLabel("Total Items:");
		lblTotal.setBounds(183, 115, 76, 14);
		contentPane.add(lblTotal);

		lblItemNumber = new JLabel("0");
		lblItemNumber.setBounds(254, 115, 76, 14);
		contentPane.add(lblItemNumber);

		JLabel lblSelectedItem = new JLabel("Selected Item");
		lblSelectedItem.setHorizontalAlignment(SwingConstants.CENTER);
		lblSelectedItem.setBounds(172, 158, 272, 14);
		contentPane.add(lblSelectedItem);

		JLabel lblStart = new JLabel("Start:");
		lblStart.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStart.setBounds(183, 66, 46, 14);
		contentPane.add(lblStart);

		JLabel lblStop = new JLabel("Stop:");
		lblStop.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStop.setBounds(183, 91, 46, 14);
		contentPane.add(lblStop);

		scrollPane = new JScrollPane();
		scrollPane.setBounds(0, 36, 173, 236);
		contentPane.add(scrollPane);

		list = new JList<RSItem>();
		list.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent arg0) {
				// getSelectedIndex gives -1 when nothing is selected, for example after updateList
				// swaps in a new model. selectItem then clears both fields.
				selectItem(list.getSelectedIndex());
			}
		});
		scrollPane.setViewportView(list);

		idField = new JTextField();
		idField.setEditable(false);
		idField.setBounds(239, 195, 185, 20);
		contentPane.add(idField);
		idField.setColumns(10);

		nameField = new JTextField();
		nameField.setEditable(false);
		nameField.setColumns(10);
		nameField.setBounds(239, 220, 185, 20);
		contentPane.add(nameField);

		btnStart = new JButton("Start");
		btnStart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				runIds();
				// runIds has already flipped running, so the label reflects the new state:
				// pressing while stopped shows "Stop".
				btnStart.setText(running ? "Stop" : "Start");
			}
		});

		startAtField = new IntegerField();
		startAtField.setColumns(10);
		startAtField.setBounds(239, 63, 100, 20);
		contentPane.add(startAtField);

		stopAtField = new IntegerField();
		stopAtField.setColumns(10);
		stopAtField.setBounds(239, 88, 100, 20);
		contentPane.add(stopAtField);
		btnStart.setBounds(345, 111, 89, 23);
		contentPane.add(btnStart);

		JButton btnApply = new JButton("APPLY");
		btnApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				try {
					// An empty field falls back to 0 for start and 40000 for end, the same as the
					// Settings defaults. Commas are thousands separators; text like "1-2" or "-" is
					// allowed by IntegerField but fails parseInt, which shows the error dialog.
					int start = (startAtField != null && startAtField.getText() != null
							&& startAtField.getText().length() >= 1) ? Integer.parseInt(startAtField.getText().replace(",", "")) : 0;
					int end = (stopAtField != null && stopAtField.getText() != null
							&& stopAtField.getText().length() >= 1) ? Integer.parseInt(stopAtField.getText().replace(",", "")) : 40000;
					// A running worker holds its own copy of the range, so Apply takes effect on
					// the next Start. The worker's updateStartId calls also overwrite the start id
					// saved here.
					grabberSettings.setStartId(start);
					grabberSettings.setEndId(end);
					updateSettings();
				} catch (Exception e) {
					JOptionPane.showInternalMessageDialog(contentPane, "Error: " + e.toString(),
							"Error setting values!", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		btnApply.setBounds(349, 62, 85, 46);
		contentPane.add(btnApply);

		JSeparator bottomSeparator = new JSeparator();
		bottomSeparator.setBounds(170, 182, 274, 2);
		contentPane.add(bottomSeparator);

		JSeparator topSeparator = new JSeparator();
		topSeparator.setBounds(170, 145, 274, 2);
		contentPane.add(topSeparator);

		chckbxSimpleFile = new JCheckBox("Simple File");
		chckbxSimpleFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// The check boxes are disabled during a run as well. writeItems reads the boxes
				// themselves, not the settings, so a change affects the next write.
				if (!running && chckbxSimpleFile != null) {
					grabberSettings.setUseExpose(chckbxSimpleFile.isSelected());
					updateSettings();
				}
			}
		});
		chckbxSimpleFile
				.setToolTipText(
						"<html>If enabled, this will write all the data to the json file<br /> in the following format:<br />Id,Name<br />If disabled, it will save all data to the file. <br />Note: You have to regrab the data if you decide to use simple saving then change back.</html>");
		chckbxSimpleFile.setBounds(198, 36, 97, 23);
		contentPane.add(chckbxSimpleFile);

		chckbxPrettyPrint = new JCheckBox("Pretty Print");
		chckbxPrettyPrint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (!running && chckbxPrettyPrint != null) {
					grabberSettings.setPrettyPrinting(chckbxPrettyPrint.isSelected());
					updateSettings();
				}
			}
		});
		chckbxPrettyPrint
				.setToolTipText(
						"<html>When enabled, this will print the code into a json file with tabbing for variables.<br />This is easier for humans to read, but makes for a bigger file.<br/> Disabling it will compress all the data.<br />This is better for computers to read, as they parse one line better than 30,000.</html>");
		chckbxPrettyPrint.setBounds(327, 36, 97, 23);
		contentPane.add(chckbxPrettyPrint);

		// onStart must run after every component exists, because it fills the fields and check
		// boxes. It runs before setVisible, so the first paint shows the loaded values.
		onStart();

		this.setVisible(true);
	}

	private void selectItem(int selectedIndex) {
		if (idField != null && nameField != null) {
			// The index maps straight into itemList because updateList builds the model from
			// itemList in the same order.
			RSItem item = selectedIndex < 0 ? null : itemList.get(selectedIndex);
			idField.setText(item == null ? "" : Integer.toString(item.getId()));
			nameField.setText(item == null ? "" : item.getName());
		}
	}

	private void onStart() {
		Gson loader = new Gson();
		// When the file is missing, updateSettings writes the defaults and so creates it.
		if (settingsFile.exists()) {
			try (BufferedReader reader = new BufferedReader(new FileReader(settingsFile))) {
				// If the file is empty, Gson returns null here, and the defaults are kept.
				grabberSettings = loader.fromJson(reader, Settings.class);
				if (grabberSettings == null) {
					grabberSettings = new Settings();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			updateSettings();
		}
		if (listFile.exists()) {
			try (BufferedReader listReader = new BufferedReader(new FileReader(listFile))) {
				// The TypeToken is needed because the list's element type is erased at run time;
				// without it Gson could not produce RSItem elements.
				itemList = loader.fromJson(listReader, new TypeToken<ArrayList<RSItem>>() {
				}.getType());
				if (itemList == null) {
					itemList = new ArrayList<>();
				}
				updateList();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// setSelected and setText fire no ActionEvent, so filling the inputs here does not trigger
		// the handlers that save settings.
		if (stopAtField != null) {
			stopAtField.setText(Integer.toString(grabberSettings.getEndId()));
		}
		if (startAtField != null) {
			startAtField.setText(Integer.toString(grabberSettings.getStartId()));
		}
		if (chckbxPrettyPrint != null) {
			chckbxPrettyPrint.setSelected(grabberSettings.isPrettyPrinting());
		}
		if (chckbxSimpleFile != null) {
			chckbxSimpleFile.setSelected(grabberSettings.isUseExpose());
		}
		lblStatus.setText("GUI Loaded.");
	}

	/**
	 * Stop sets running to false before cancelling, so the worker's DONE event is not taken as a
	 * finished run. setRunning(false) ends the worker's loop and cancel(true) interrupts it. The
	 * fields are then refilled from settings, which already hold the next id saved by
	 * updateStartId.
	 */
	private void runIds() {
		if (running) {
			running = false;
			if (downloadThread != null) {
				downloadThread.setRunning(false);
				downloadThread.cancel(true);
			}
			stopAtField.setEnabled(true);
			startAtField.setEnabled(true);
			chckbxSimpleFile.setEnabled(true);
			chckbxPrettyPrint.setEnabled(true);
			stopAtField.setText(Integer.toString(grabberSettings.getEndId()));
			startAtField.setText(Integer.toString(grabberSettings.getStartId()));
			lblStatus.setText("Stopped.");
		} else {
			stopAtField.setEnabled(false);
			startAtField.setEnabled(false);
			chckbxSimpleFile.setEnabled(false);
			chckbxPrettyPrint.setEnabled(false);
			running = true;
			lblStatus.setText("Running Grabber... Trying " + grabberSettings.getStartId());
			getItem();
		}
	}

	private void getItem() {
		try {
			// A previous worker that was not cancelled is cancelled without interruption before
			// the field is replaced.
			if (downloadThread != null && !downloadThread.isCancelled()) {
				downloadThread.cancel(false);
			}
			System.out.println("Starting up...");
			// The start and end ids are passed by value. Changes to grabberSettings during the run
			// do not alter the range being fetched.
			downloadThread = new DownloadItems(jsonParser, grabberSettings.getStartId(), grabberSettings.getEndId());
			downloadThread.addPropertyChangeListener(new PropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent event) {
					switch (event.getPropertyName()) {
					// A worker ended by Stop reaches DONE too; running is false then, and the label
					// keeps "Stopped."
					case "state":
						if (event.getNewValue() == SwingWorker.StateValue.DONE && running) {
							// The run reached its end id: reset the window as Stop does.
							runIds();
							// runIds's Stop branch sets the label to "Stopped."; it is overwritten
							// here, so this order must stay.
							btnStart.setText("Start");
							lblStatus.setText("Grabbed all items!");
						}
					}
				}
			});
			// This must come before execute, because the worker's loop exits at once while its
			// running flag is false.
			downloadThread.setRunning(true);
			downloadThread.execute();
		} catch (Exception e1) {
		}
	}

	/**
	 * Rewrites the whole list file on each call; FileWriter truncates it first. The format follows
	 * the current check box states, for example Simple on and Pretty off uses simpleParser. The
	 * worker calls this after each item it adds.
	 */
	public static void writeItems() {
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(listFile))) {
			System.out.println("Writing file");
			if (chckbxSimpleFile.isSelected() && chckbxPrettyPrint.isSelected()) {
				writer.write(prettySimpleParser.toJson(itemList));
			} else if (chckbxSimpleFile.isSelected() && !chckbxPrettyPrint.isSelected()) {
				writer.write(simpleParser.toJson(itemList));
			} else if (!chckbxSimpleFile.isSelected() && chckbxPrettyPrint.isSelected()) {
				writer.write(prettyParser.toJson(itemList));
			} else {
				writer.write(jsonParser.toJson(itemList));
			}

			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The label reads the start id before it is replaced, so it shows the id just fetched.
	 * Example: a run starting at 5 fetches 5 and passes 6; the label says "Trying 5" and settings
	 * then hold 6.
	 */
	public static void updateStartId(int id) {
		lblStatus
				.setText(running ? "Running Grabber... Trying " + grabberSettings.getStartId() : "Stopped");
		// id is already the next id to try
		grabberSettings.setStartId(id);
		// Saving after every id lets a restart resume from the next id.
		updateSettings();
	}

	/**
	 * Always writes compact JSON of every Settings field, whatever the Pretty Print and Simple
	 * File choices.
	 */
	public static void updateSettings() {
		if (jsonParser != null && grabberSettings != null) {
			try (BufferedWriter writer = new BufferedWriter(new FileWriter(settingsFile))) {
				writer.write(jsonParser.toJson(grabberSettings));
				writer.flush();
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds the model from the whole list on each call. JList.setModel clears the selection,
	 * which reaches selectItem with -1.
	 */
	public static void updateList() {
		DefaultListModel<RSItem> model = new DefaultListModel<RSItem>();
		for (RSItem i : itemList) {
			model.addElement(i);
		}
		list.setModel(model);
		lblItemNumber.setText(Integer.toString(itemList.size()));
	}

	public JCheckBox getChckbxPrettyPrint() {
		return chckbxPrettyPrint;
	}

	public JCheckBox getChckbxSimpleFile() {
		return chckbxSimpleFile;
	}
}

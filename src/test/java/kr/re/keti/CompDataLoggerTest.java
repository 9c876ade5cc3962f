/*
 * Tests CompDataLogger by appending samples, writing the log to files and parsing the XML back
 * with DOM to check the root, each data record's attributes and the text of its child elements.
 * The helper record appends one sample and then calls read, which writes the whole log to a fresh
 * temporary file and hands the root to parse. The logger keeps every sample and each write repeats
 * all of them, so a test finds the newest sample as the last element with a given tag. The
 * TemporaryFolder rule supplies files that are removed after each test.
 */
package kr.re.keti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CompDataLoggerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/* append one sample and return the named child of its data element, as written to a file */
	private Element record(CompDataLogger logger, int dsm, int transmission, int turnSignal, int steering, String child) throws Exception {
		// Brake, speed, rpm, workload and alertness are fixed, so a mapping test changes only the
		// DSM code, transmission, turn signal or steering.
		logger.appendData(new VehicleDataContainer(true, (short) transmission, (short) turnSignal, (short) steering, (short) 80, (short) 2000),
				new DriverDataContainer(dsm), 1, 2);
		NodeList records = read(logger).getElementsByTagName(child);
		// Elements come back in document order, so the last one belongs to the sample just
		// appended, even after several earlier appends to the same logger.
		return (Element) records.item(records.getLength() - 1);
	}

	/* write the log to a file and parse it back */
	private Element read(CompDataLogger logger) throws Exception {
		// Each call creates a new empty file, so repeated reads within one test never overwrite a
		// file that was already parsed.
		File file = folder.newFile();
		logger.writeToFile(file.getPath());
		return parse(file);
	}

	private Element parse(File file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
	}

	@Test
	public void opensLogWithDriverID() throws Exception {
		// The no-argument constructor writes ID "0".
		Element defaultRoot = read(new CompDataLogger());
		assertEquals("Driver", defaultRoot.getTagName());
		assertEquals("0", defaultRoot.getAttribute("ID"));
		assertEquals("7", read(new CompDataLogger(7)).getAttribute("ID"));
	}

	@Test
	public void appendDataAddsOneRecord() throws Exception {
		CompDataLogger logger = new CompDataLogger(3);
		long before = System.currentTimeMillis();
		logger.appendData(new VehicleDataContainer(true, (short) 260, (short) 0x10, (short) -153, (short) 80, (short) 2000),
				new DriverDataContainer(3), 4, 5);
		NodeList records = read(logger).getElementsByTagName("data");
		assertEquals(1, records.getLength());
		Element data = (Element) records.item(0);
		// The timestamp is taken at append time, so it cannot be earlier than the clock reading
		// just before the append.
		assertTrue(Long.parseLong(data.getAttribute("timestamp")) >= before);
		assertEquals("4", data.getAttribute("workload"));
		assertEquals("5", data.getAttribute("alertness"));
		String[] children = {"DriverStatusMonitor", "brake", "transmission", "turnSignal", "steering", "speed", "rpm"};
		// For example, transmission 260 gives Drive, turn signal 0x10 gives left, steering -153
		// gives "15.3" with direction left, and DSM code 3 gives DSM_1ST_DROWSINESS.
		String[] texts = {"DSM_1ST_DROWSINESS", "true", "Drive", "left", "15.3", "80", "2000"};
		for (int i = 0; i < children.length; i++)
			assertEquals(texts[i], data.getElementsByTagName(children[i]).item(0).getTextContent());
		assertEquals("left", ((Element) data.getElementsByTagName("steering").item(0)).getAttribute("direction"));
	}

	@Test
	public void writeToFileWritesIndentedUtf8AndEveryRecordAgain() throws Exception {
		CompDataLogger logger = new CompDataLogger();
		record(logger, 1, 257, 1, 0, "data");
		record(logger, 2, 258, 1, 0, "data");
		/* record wrote the log after the first sample too; this write must hold both again */
		File file = folder.newFile();
		logger.writeToFile(file.getPath());
		// The raw bytes are read so that the declaration and newlines can be checked, because a
		// DOM parse would hide both.
		String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\""));
		assertTrue(xml.contains("\n"));
		// Two records after a third write show that writing does not clear the appended samples.
		assertEquals(2, parse(file).getElementsByTagName("data").getLength());
	}

	@Test
	public void writeToFileWithoutNameUsesMillis() throws Exception {
		CompDataLogger logger = new CompDataLogger(9);
		long before = System.currentTimeMillis();
		logger.writeToFile();
		long after = System.currentTimeMillis();
		File written = null;
		// The file name comes from the clock at write time, so every millisecond between the two
		// readings is tried.
		for (long millis = before; millis <= after; millis++) {
			File candidate = new File(millis + ".xml");
			if (candidate.exists())
				written = candidate;
		}
		try {
			assertTrue(written != null);
			assertEquals("9", parse(written).getAttribute("ID"));
		} finally {
			if (written != null)
				written.delete();
		}
	}

	@Test
	public void mapsDsmCodes() throws Exception {
		String[] texts = {" ", "DSM_KEEP_EYES_FORWARD", "DSM_NOT_KEEP_EYES_FORWARD", "DSM_1ST_DROWSINESS", "DSM_2ND_DROWSINESS", "DSM_CANNOT_RECOGNIZE_FACE"};
		CompDataLogger logger = new CompDataLogger();
		// The array index is the DSM code; code 0 maps to a single space.
		for (int code = 0; code < texts.length; code++)
			assertEquals(texts[code], record(logger, code, 0, 0, 0, "DriverStatusMonitor").getTextContent());
	}

	@Test
	public void mapsTransmission() throws Exception {
		CompDataLogger logger = new CompDataLogger();
		// 0 lies outside 257 to 261, so it maps to "Invalid"; the loop then covers 257 through
		// 261.
		assertEquals("Invalid", record(logger, 0, 0, 0, 0, "transmission").getTextContent());
		String[] texts = {"Parking", "Reverse", "Neutral", "Drive", "Manual"};
		for (int i = 0; i < texts.length; i++)
			assertEquals(texts[i], record(logger, 0, 257 + i, 0, 0, "transmission").getTextContent());
	}

	@Test
	public void mapsTurnSignal() throws Exception {
		CompDataLogger logger = new CompDataLogger();
		assertEquals("right", record(logger, 0, 0, 0x1, 0, "turnSignal").getTextContent());
		assertEquals("left", record(logger, 0, 0, 0x10, 0, "turnSignal").getTextContent());
		assertEquals("both(emergency)", record(logger, 0, 0, 0x11, 0, "turnSignal").getTextContent());
		assertEquals("invalid", record(logger, 0, 0, 0, 0, "turnSignal").getTextContent());
		// 0x2 is none of 0x1, 0x10 or 0x11, so it falls through to lowercase "invalid".
		assertEquals("invalid", record(logger, 0, 0, 0x2, 0, "turnSignal").getTextContent());
	}

	@Test
	public void mapsSteeringDirectionAndTenths() throws Exception {
		CompDataLogger logger = new CompDataLogger();
		// The sign picks the direction and the magnitude is shown in tenths: -7 gives left "0.7",
		// 42 gives right "4.2", and 0 gives neutral "0.0".
		int[] values = {-7, 42, 0};
		String[] directions = {"left", "right", "neutral"};
		String[] texts = {"0.7", "4.2", "0.0"};
		for (int i = 0; i < values.length; i++) {
			Element steering = record(logger, 0, 0, 0, values[i], "steering");
			assertEquals(texts[i], steering.getTextContent());
			assertEquals(directions[i], steering.getAttribute("direction"));
		}
	}
}

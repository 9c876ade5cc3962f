package kr.re.keti;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds a single in-memory XML document per driver: appendData adds one data child per call, and
 * writeToFile serializes everything collected so far.
 */
public class CompDataLogger {
	private final int defaultDriverID = 0;
	private final short transmissionBase = 256;
	
	private final String rootElementName = "Driver";
	private final String dataElementName = "data";
	private final String dsmElementName = "DriverStatusMonitor";
	private final String brakeElementName = "brake";
	private final String transmissionElementName = "transmission";
	private final String turnSignalElementName = "turnSignal";
	private final String steeringElementName = "steering";
	private final String speedElementName = "speed";
	private final String rpmElementName = "rpm";
	
	private final String idAttrName = "ID";
	private final String timestampAttrName = "timestamp";
	private final String workloadAttrName = "workload";
	private final String alertnessAttrName = "alertness";
	private final String directionAttrName = "direction";
	
	/*
	 *  DSM status definition
	 */
	private final String [] dsmStatus = {
			" ",
			"DSM_KEEP_EYES_FORWARD", 
		    "DSM_NOT_KEEP_EYES_FORWARD",
		    "DSM_1ST_DROWSINESS",
		    "DSM_2ND_DROWSINESS",
		    "DSM_CANNOT_RECOGNIZE_FACE"
		};
	
	private final String [] transmissionStatus = {
		    "Invalid",
		    "Parking",
		    "Reverse",
		    "Neutral",
		    "Drive",
		    "Manual"
		};
	
	private final String turnLeftStr = "left";
	private final String turnRightStr = "right";
	private final String turnEmergencyStr = "both(emergency)";
	private final String turnInvalidStr = "invalid";
	
	private final String steerLeftStr = "left";
	private final String steerRightStr = "right";
	private final String steerNeutralStr = "neutral";

	private final String defaultIndentValue = "yes";
	private final String defaultEncodingValue = "UTF-8";

	
	private DocumentBuilder docBuilder;
	private Document document;
	private Element rootElement;
	private int driverID;
	
	public CompDataLogger() throws ParserConfigurationException {
		this.driverID = defaultDriverID;
		initDocument();
	}
	
	public CompDataLogger(int driverID) throws ParserConfigurationException {
		this.driverID = driverID;
		initDocument();
	}
	
	private void initDocument() throws ParserConfigurationException{
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		docBuilder = builderFactory.newDocumentBuilder();
		document = docBuilder.newDocument();
		/* Create root element (Driver) and set ID */
		rootElement = document.createElement(rootElementName);
		// The driver ID is fixed when the root is created. Later records carry no ID of their own.
		rootElement.setAttribute(idAttrName, Integer.toString(driverID));
		document.appendChild(rootElement);
		
	}
	
	/**
	 * Adds one data record under the root element. driverData.getData() must be 0 to 5 to index
	 * dsmStatus, and index 0 writes a single space.
	 */
	public void appendData(VehicleDataContainer vehicleData, DriverDataContainer driverData, int workload, int alertness){
		/* create new data element and append data as child elements */
		Element dataElement = document.createElement(dataElementName);
		/* Append data element as a child of rootElement */
		rootElement.appendChild(dataElement);
		
		/* Record a current time stamp and append into data element as an attribute */
		long timestamp = System.currentTimeMillis(); // get time stamp
		// Each record's timestamp is taken when appendData runs, not when the vehicle or driver
		// data was captured.
		dataElement.setAttribute(timestampAttrName, Long.toString(timestamp));
		
		/* append a workload level */
		dataElement.setAttribute(workloadAttrName, Integer.toString(workload));
		
		/* append an alertness level */
		dataElement.setAttribute(alertnessAttrName, Integer.toString(alertness));
				
		/* Driver Status Monitor Element creation */
		Element dsmElement = document.createElement(dsmElementName);
		/* Append DSM element as a child of data element */
		dataElement.appendChild(dsmElement);
		/* Append DSM status as a text content of DSM element */
		dsmElement.appendChild(document.createTextNode(dsmStatus[driverData.getData()]));

		/* Brake Element creation */
		Element brakeElement = document.createElement(brakeElementName);
		/* Append brake element as a child of data element */
		dataElement.appendChild(brakeElement);
		/* Append brake status (true or false) as a text content of brake element */
		brakeElement.appendChild(document.createTextNode(Boolean.toString(vehicleData.getBrake())));
		
		/* Transmission Element creation */
		Element transmissionElement = document.createElement(transmissionElementName);
		/* Append transmission element as a child of data element */
		dataElement.appendChild(transmissionElement);
		/* Append transmission (Parking, reverse, neutral, drive or manual) */
		short transmissionDataIndex = vehicleData.getTransmission();
		// A nonzero raw transmission value is offset by transmissionBase, so only 0 and 257 to 261
		// map to a label; for example 260 becomes index 4, "Drive". Any other raw value falls
		// outside transmissionStatus and throws.
		if (transmissionDataIndex != 0)
			transmissionDataIndex = (short) (transmissionDataIndex - transmissionBase);
		transmissionElement.appendChild(document.createTextNode(transmissionStatus[transmissionDataIndex]));
		
		/* Turn signal Element creation */
		Element turnSignalElement = document.createElement(turnSignalElementName);
		/* Append turn signal element as a child of data element */
		dataElement.appendChild(turnSignalElement);
		/* Append turn signal status (left, right, emergency or invalid) as a text content of turn element */
		String turnSignalValue;
		// Only the exact values 0x1, 0x10 and 0x11 are recognised; every other value, including 0,
		// is logged as "invalid".
		switch(vehicleData.getTurnSignal()){
		case 0x1:
			turnSignalValue = turnRightStr;
			break;
		case 0x10:
			turnSignalValue = turnLeftStr;
			break;
		case 0x11:
			turnSignalValue = turnEmergencyStr;
			break;
		default:
			turnSignalValue = turnInvalidStr;
			break;
		}
		turnSignalElement.appendChild(document.createTextNode(turnSignalValue));
		
		/* Steering Element creation */
		Element steeringElement = document.createElement(steeringElementName);
		/* Append steering element as a child of data element*/
		dataElement.appendChild(steeringElement);
		/* Append steering direction and angle (direction is an attribute) as a text content of steering element */
		
		
		short steeringValue = vehicleData.getSteering();
		String steerDirection;
		if (steeringValue < 0){
			steerDirection = steerLeftStr;
		}
		else if (steeringValue > 0){
			steerDirection = steerRightStr;
		}
		else{
			steerDirection = steerNeutralStr;
		}
		steeringElement.setAttribute(directionAttrName, steerDirection);
		if(steeringValue < 0)
			steeringValue = (short) (-1 * steeringValue);
		// The steering magnitude is printed as tenths, for example a raw -153 gives direction
		// "left" and text "15.3". The sign is removed first so the remainder digit is never
		// negative.
		steeringElement.appendChild(document.createTextNode(Short.toString((short)(steeringValue/10))+"."+Short.toString((short)(steeringValue%10))));	
					
		/* Speed Element creation */
		Element speedElement = document.createElement(speedElementName);
		/* Append speed element as a child of data element */
		dataElement.appendChild(speedElement);
		/* Append speed value as a text content of speed element */
		speedElement.appendChild(document.createTextNode(Short.toString(vehicleData.getSpeed())));				

		/* RPM Element creation */
		Element rpmElement = document.createElement(rpmElementName);
		/* Append rpm element as a child of data element */
		dataElement.appendChild(rpmElement);
		/* Append rpm value as a text content of rpm element */
		rpmElement.appendChild(document.createTextNode(Short.toString(vehicleData.getRPM())));				
		
		
		System.gc();

	}
	
	/**
	 * Every call writes the whole document, so records already written are written again by later
	 * calls. An existing file with this name is replaced.
	 */
	public void writeToFile(String fileName) throws TransformerConfigurationException, FileNotFoundException, TransformerException{
		
		/* Write the content into XML file */
		TransformerFactory tFactory = TransformerFactory.newInstance();
		// A transformer with no stylesheet copies the DOM unchanged, adding only the encoding and
		// indentation set below.
		Transformer transformer = tFactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, defaultEncodingValue);
		transformer.setOutputProperty(OutputKeys.INDENT, defaultIndentValue);
		DOMSource src = new DOMSource(document);
		FileOutputStream outputStream = new FileOutputStream(fileName);
		try {
			StreamResult result = new StreamResult(outputStream);
			transformer.transform(src, result);
		} finally {
			try {
				outputStream.close();
			} catch (IOException e) {
				// nothing more can be done if closing fails
			}
		}
		
	}
	
	/**
	 * The file name is the current time in milliseconds, for example "1234567890123.xml". Two
	 * calls in the same millisecond write to the same file.
	 */
	public void writeToFile() throws TransformerConfigurationException, FileNotFoundException, TransformerException{

		long timestamp = System.currentTimeMillis(); // get time stamp
		String fileName = Long.toString(timestamp)+".xml";
		writeToFile(fileName);
		
	}
	
}

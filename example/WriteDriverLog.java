import kr.re.keti.CompDataLogger;
import kr.re.keti.DriverDataContainer;
import kr.re.keti.VehicleDataContainer;

/**
 * Writes a log of two samples for driver 1 to the file named on the command line.
 */
public class WriteDriverLog {
	public static void main(String[] args) throws Exception {
		CompDataLogger logger = new CompDataLogger(1);
		/* braking in Drive, turning left by 15.3 */
		logger.appendData(new VehicleDataContainer(true, (short) 260, (short) 0x10, (short) -153, (short) 30, (short) 1500),
				new DriverDataContainer(1), 2, 3);
		/* cruising in Drive, eyes off the road */
		logger.appendData(new VehicleDataContainer(false, (short) 260, (short) 0, (short) 0, (short) 80, (short) 2200),
				new DriverDataContainer(2), 4, 1);
		logger.writeToFile(args[0]);
	}
}

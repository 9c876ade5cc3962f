package kr.re.keti;

/**
 * One driver status monitor sample: the status code 0 to 5 that CompDataLogger maps to a DSM text.
 */
public class DriverDataContainer {
	private int data;
	
	public DriverDataContainer(int data) {
		this.data = data;
	}
	
	public int getData() {
		return data;
	}
	
}

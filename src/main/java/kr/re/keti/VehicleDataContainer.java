package kr.re.keti;

/**
 * One vehicle sample as CompDataLogger reads it: raw transmission (0, or 257 to 261), raw turn
 * signal (0x1, 0x10 or 0x11) and steering in signed tenths (negative is left).
 */
public class VehicleDataContainer {
	private boolean brake;
	private short transmission;
	private short turnSignal;
	private short steering;
	private short speed;
	private short rpm;
	
	public VehicleDataContainer(boolean brake, short transmission, short turnSignal, short steering, short speed, short rpm) {
		this.brake = brake;
		this.transmission = transmission;
		this.turnSignal = turnSignal;
		this.steering = steering;
		this.speed = speed;
		this.rpm = rpm;
	}
	
	public boolean getBrake() {
		return brake;
	}
	
	public short getTransmission() {
		return transmission;
	}
	
	public short getTurnSignal() {
		return turnSignal;
	}
	
	public short getSteering() {
		return steering;
	}
	
	public short getSpeed() {
		return speed;
	}
	
	public short getRPM() {
		return rpm;
	}
	
}

/*
 * Plain holder for one reading. Each VRP adapter shows one of the three values next to getTime.
 */
package com.fenritra.bean;

/**
 * 一次电压(V)、电阻(Ω)、功率(W)读数及其时间
 */
public class VrpInfo {
	private double voltage;
	private double resistance;
	private double power;
	/**
	 * Free text shown as it is in the list row; nothing here parses it.
	 */
	private String time;

	public double getVoltage() {
		return voltage;
	}

	public void setVoltage(double voltage) {
		this.voltage = voltage;
	}

	public double getResistance() {
		return resistance;
	}

	public void setResistance(double resistance) {
		this.resistance = resistance;
	}

	public double getPower() {
		return power;
	}

	public void setPower(double power) {
		this.power = power;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}

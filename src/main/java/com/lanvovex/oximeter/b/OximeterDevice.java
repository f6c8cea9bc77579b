package com.lanvovex.oximeter.b;

/**
 * Detailed reading of a 0x82 packet: grade 1 pulse rate and SpO2 beside the plain values.
 */
public class OximeterDevice {
    private int grade1PulseRate;
    private int grade1Spo2;
    private int pulseRate;
    private int spo2;

    public OximeterDevice(int grade1PulseRate, int grade1Spo2, int pulseRate, int spo2) {
        this.grade1PulseRate = grade1PulseRate;
        this.grade1Spo2 = grade1Spo2;
        this.pulseRate = pulseRate;
        this.spo2 = spo2;
    }

    public int getGrade1PulseRate() {
        return grade1PulseRate;
    }

    public int getGrade1Spo2() {
        return grade1Spo2;
    }

    public int getPulseRate() {
        return pulseRate;
    }

    public int getSpo2() {
        return spo2;
    }
}

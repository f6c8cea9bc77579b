/*
 * Holds one oximeter sample of SpO2, pulse rate and perfusion index with its timestamp. It can be
 * packed into a single long, restored from one, or sent as a Parcelable.
 */
package com.lanvovex.oximeter.b;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Oximeter Record
 */
public class OximeterRecord implements Parcelable {
    private int spo2;
    private int pulseRate;
    private int perfusionIndex;
    private Date time;

    public OximeterRecord(int spo2, int pulseRate, int perfusionIndex) {
        this.spo2 = spo2;
        this.pulseRate = pulseRate;
        this.perfusionIndex = perfusionIndex;
        time = new Date();
    }

    /**
     * Reverses toPacked. The low three bytes give perfusion index, pulse rate and SpO2, and the
     * bits above them give whole seconds since the epoch, so the restored time has no
     * milliseconds.
     */
    public OximeterRecord(long value) {
        this.perfusionIndex = (int) (value & 0xff);
        this.pulseRate = (int) ((value & 0xff00) >> 8);
        this.spo2 = (int) ((value & 0xff0000) >> 16);

        time = new Date((value >> 24) * 1000);
    }

    protected OximeterRecord(Parcel in) {
        spo2 = in.readInt();
        pulseRate = in.readInt();
        perfusionIndex = in.readInt();
        time = new Date(in.readLong());
    }

    public int getSpo2() {
        return spo2;
    }

    public int getPulseRate() {
        return pulseRate;
    }

    public int getPerfusionIndex() {
        return perfusionIndex;
    }

    public Date getTime() {
        return time;
    }

    public boolean isValid() {
        return spo2 != 127 && pulseRate != 255;
    }


    public static final Creator CREATOR = new OximeterRecordCreator();


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each value fills one byte only while it is within 0 to 255. For example, SpO2 98, pulse 72
     * and PI 5 give 6422528 + 18432 + 5 = 6440965 in the low 24 bits.
     */
    public long toPacked() {
        long seconds = time.getTime() / 1000;

        return (seconds << 24) + ((spo2 << 16) + (pulseRate << 8) + perfusionIndex);
    }

    @Override
    public String toString() {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        return String.format(dateFormat.format(time) + " pr:%d,spo2:%d,PI:%d", pulseRate, spo2, perfusionIndex);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(spo2);
        dest.writeInt(pulseRate);
        dest.writeInt(perfusionIndex);
        dest.writeLong(time.getTime());
    }
}

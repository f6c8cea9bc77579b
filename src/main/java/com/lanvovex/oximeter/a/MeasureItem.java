/*
 * Groups a list of oximeter readings into one labelled measurement, dated by its first reading,
 * with integer averages of SpO2, pulse rate and perfusion index. It can travel between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must keep the same field
 * order. The stored averages are carried across rather than recomputed.
 */
package com.lanvovex.oximeter.a;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanvovex.oximeter.b.OximeterRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MeasureItem implements Parcelable {
    private int avgSpo2;
    private int avgPr;
    private int avgPi;
    private Date date;
    private String label;
    private List<OximeterRecord> readings = null;

    /**
     * Reads fields in exactly the order writeToParcel writes them; the record array comes back as
     * Parcelable[], so each element is cast back to OximeterRecord.
     */
    protected MeasureItem(Parcel in) {
        this.avgSpo2 = in.readInt();
        this.avgPr = in.readInt();
        this.avgPi = in.readInt();
        this.date = new Date(in.readLong());
        this.label = in.readString();
        Parcelable[] objects = in.readParcelableArray(OximeterRecord.class.getClassLoader());
        readings = new ArrayList<>(objects.length);
        for (Parcelable parcelable : objects) {
            readings.add((OximeterRecord) parcelable);
        }
    }

    /**
     * The list must be non-empty, since get(0) and the divisions by size would throw; it is stored
     * as given. Averages truncate: SpO2 readings 97, 98 and 98 sum to 293 and give 97.
     */
    public MeasureItem(List<OximeterRecord> readings, String label) {
        this.readings = readings;
        this.date = readings.get(0).getTime();
        int spo2 = 0;
        int pr = 0;
        int pi = 0;
        for (OximeterRecord reading : this.readings) {
            spo2 += reading.getSpo2();
            pr += reading.getPulseRate();
            pi += reading.getPerfusionIndex();
        }
        avgSpo2 = spo2 / readings.size();
        avgPr = pr / readings.size();
        avgPi = pi / readings.size();
        this.label = label;
    }

    public Date getDate() {
        return date;
    }

    public List<OximeterRecord> getReadings() {
        return readings;
    }

    public int getAvgSpo2() {
        return avgSpo2;
    }

    public int getAvgPr() {
        return avgPr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(avgSpo2);
        dest.writeInt(avgPr);
        dest.writeInt(avgPi);
        dest.writeLong(date.getTime());
        dest.writeString(label);
        OximeterRecord[] records = new OximeterRecord[readings.size()];
        readings.toArray(records);
        dest.writeParcelableArray(records, flags);
    }

    public static final Creator CREATOR = new MeasureItemCreator();


}

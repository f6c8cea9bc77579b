/*
 * Tests OximeterRecord's packed-long form, parcel round trip and validity rule, and the averages a
 * MeasureItem keeps over its readings, checked both before and after a Parcel round trip.
 */
package com.lanvovex.oximeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanvovex.oximeter.a.MeasureItem;
import com.lanvovex.oximeter.b.OximeterRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReadingsTest {
    private static <T extends Parcelable> T roundTrip(T value) {
        // Rewinds to position 0 before reading because reading starts at the current position, and
        // uses the value's class loader so readParcelable can find its creator.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(value, 0);
        parcel.setDataPosition(0);
        T copy = parcel.readParcelable(value.getClass().getClassLoader());
        parcel.recycle();
        return copy;
    }

    private static void assertReading(int spo2, int pulseRate, int pi, long millis, OximeterRecord record) {
        assertEquals(spo2, record.getSpo2());
        assertEquals(pulseRate, record.getPulseRate());
        assertEquals(pi, record.getPerfusionIndex());
        assertEquals(millis, record.getTime().getTime());
    }

    @Test
    public void readingPacksIntoOneLongAndParcels() {
        // Packed layout is whole seconds above bit 24, then SpO2, pulse rate and perfusion index
        // one byte each, so 1000 seconds reads back as 1000000 ms.
        assertReading(98, 72, 5, 1000000, new OximeterRecord((1000L << 24) | (98 << 16) | (72 << 8) | 5));

        OximeterRecord record = new OximeterRecord(98, 72, 5);
        long millis = record.getTime().getTime();
        // Packing keeps whole seconds only, so 1234567 ms, for example, comes back as 1234000.
        assertReading(98, 72, 5, millis - millis % 1000, new OximeterRecord(record.toPacked()));
        // A parcel round trip, unlike packing, keeps the exact milliseconds.
        assertReading(98, 72, 5, millis, roundTrip(record));
        assertFalse(new Intent().putExtra("record", record).hasFileDescriptors());
    }

    @Test
    public void noSignalReadingsAreInvalid() {
        assertTrue(new OximeterRecord(98, 72, 5).isValid());
        // SpO2 127 or pulse rate 255 marks a no-signal reading.
        assertFalse(new OximeterRecord(127, 72, 5).isValid());
        assertFalse(new OximeterRecord(98, 255, 5).isValid());
    }

    @Test
    public void measurementAveragesReadingsAndParcels() {
        OximeterRecord first = new OximeterRecord((2000L << 24) | (97 << 16) | (70 << 8) | 3);
        MeasureItem item = new MeasureItem(Arrays.asList(first,
                new OximeterRecord((2001L << 24) | (98 << 16) | (71 << 8) | 4),
                new OximeterRecord((2002L << 24) | (98 << 16) | (73 << 8) | 4)), "rest");

        MeasureItem copy = roundTrip(item);
        for (MeasureItem measured : Arrays.asList(item, copy)) {
            // Averages truncate: SpO2 (97+98+98)/3 = 97.67 gives 97, and pulse (70+71+73)/3 =
            // 71.33 gives 71.
            assertEquals(97, measured.getAvgSpo2());
            assertEquals(71, measured.getAvgPr());
            assertEquals(first.getTime(), measured.getDate());
            assertEquals("rest", measured.getLabel());
        }
        assertEquals(3, copy.getReadings().size());
        assertReading(98, 73, 4, 2002000, copy.getReadings().get(2));
    }
}

/*
 * Stores and reads single records in named MIDP record stores, as raw bytes, ints or a writeUTF
 * string. Each method opens the store (creating it when missing), does one read or write, and
 * closes it. On an exception, closeAfterError closes the store and the method returns null, false
 * or 0 instead of throwing. Writers first add empty records until the store holds index records,
 * so index must be at least 1 because record IDs start at 1; setRecord with a smaller index fails
 * and false is returned.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class RecordStoreUtil {

    /**
     * Returns the bytes of record index, or null on any error, such as a missing record. An empty
     * store first gets one empty record, so reading index 1 of a new store does not throw.
     */
    public byte[] readRecord(String recordStore, int index) {
        RecordStore rs = null;
        try {
            byte[] data = null;
            rs = RecordStore.openRecordStore(recordStore, true);

            if (rs.getNumRecords() == 0) // rs is empty; insert an empty record
            {
                rs.addRecord(data, 0, 0);
            }

            data = rs.getRecord(index);

            if (rs != null) {
                rs.closeRecordStore();
            }
            return data;
        } catch (Exception e) {
            closeAfterError(rs);
        }
        return null;
    }

    /**
     * Reads n ints of 4 bytes each, high byte first, as writeIntRecord stores them. A new or empty
     * store gives an array of n zeros. A record shorter than n * 4 bytes makes readInt throw, and
     * the result is null. Example: n = 3 needs a record of at least 12 bytes.
     */
    public int[] readIntRecord(String recordStore, int n, int index) {

        RecordStore rs = null;
        try {
            DataInputStream read = null;
            int temp[] = null;
            ByteArrayInputStream inputs = null;

            byte[] data = null;

            temp = new int[n];

            rs = RecordStore.openRecordStore(recordStore, true);

            if (rs.getNumRecords() == 0) // rs is empty; insert an empty record
            {
                rs.addRecord(data, 0, 0);
            } else {
                data = rs.getRecord(index);

                if (data != null) {
                    inputs = new ByteArrayInputStream(data);
                    read = new DataInputStream(inputs);

                    for (int j = 0; j < n; j++) {
                        temp[j] = read.readInt();
                    }
                }
            }
            if (read != null)
                read.close();
            rs.closeRecordStore();

            return temp;
        } catch (Exception recordException) {
            closeAfterError(rs);
        }

        return null;
    }

    /**
     * Stores data as record index after padding the store with empty records. Example: for a new
     * store and index 3, records 1, 2 and 3 are added and then 3 is overwritten. A null data
     * throws on its length and gives false.
     */
    public boolean writeRecord(String recordStore, byte[] data, int index) {
        RecordStore rs = null;
        try {
            DataOutputStream output = null;
            ByteArrayOutputStream bytes = null;

            bytes = new ByteArrayOutputStream();
            output = new DataOutputStream(bytes);
            rs = RecordStore.openRecordStore(recordStore, true);

            // insert blank records
            while (rs.getNumRecords() < index) {
                rs.addRecord(null, 0, 0);
            }
            rs.setRecord(index, data, 0, data.length);
            rs.closeRecordStore();

            output.flush();
            output.close();
            System.out.println("this record is prefect");
            return true;
        } catch (Exception e) {
            System.out.println("this record has something wrong");
            closeAfterError(rs);
            return false;
        }

    }

    /**
     * writeUTF stores a two-byte length before the modified UTF-8 bytes, and a string longer than
     * 65535 encoded bytes makes it throw, so false is returned.
     */
    public boolean writeUtfRecord(String recordStore, String strdata, int index) {
        RecordStore rs = null;
        try {
            DataOutputStream output = null;
            ByteArrayOutputStream bytes = null;

            bytes = new ByteArrayOutputStream();
            output = new DataOutputStream(bytes);
            output.writeUTF(strdata);
            byte[] data = bytes.toByteArray();


            rs = RecordStore.openRecordStore(recordStore, true);

            // insert blank records
            while (rs.getNumRecords() < index) {
                rs.addRecord(null, 0, 0);
            }
            rs.setRecord(index, data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception e) {
            closeAfterError(rs);
            return false;
        }
        return true;
    }

    /**
     * Each int becomes 4 bytes, so an array of k ints makes a 4k-byte record that readIntRecord
     * reads back with n = k; an empty array stores an empty record.
     */
    public boolean writeIntRecord(String recordStore, int[] integerBlock, int index) {
        RecordStore rs = null;
        try {
            DataOutputStream output = null;
            ByteArrayOutputStream bytes = null;

            bytes = new ByteArrayOutputStream();
            output = new DataOutputStream(bytes);
            rs = RecordStore.openRecordStore(recordStore, true);

            // insert blank records
            while (rs.getNumRecords() < index) {
                rs.addRecord(null, 0, 0);
            }

            for (int i = 0; i < integerBlock.length; i++) {
                output.writeInt(integerBlock[i]);
            }

            // The bytes are taken only after every int is written, because toByteArray returns
            // what the stream holds at that moment.
            byte[] data = bytes.toByteArray();
            rs.setRecord(index, data, 0, data.length);
            output.flush();
            output.close();

            rs.closeRecordStore();
        } catch (Exception e) {
            closeAfterError(rs);
            return false;
        }
        return true;
    }

    /**
     * Decodes the bytes with the platform default charset; a null from readRecord gives an empty
     * string rather than null.
     */
    public String readStringRecord(String recordStore, int index) {
        String readStringValue = "";

        byte[] data = readRecord(recordStore, index);
        if (data != null)
            readStringValue = new String(data);
        return readStringValue;
    }

    /**
     * Opening with create set to true means asking about a missing store creates it and gives 0;
     * errors also give 0.
     */
    public int getRecordCount(String file) {

        int recordCount = 0;

        try {
            RecordStore rs = null;

            rs = RecordStore.openRecordStore(file, true);
            recordCount = rs.getNumRecords();

            if (rs != null) {
                rs.closeRecordStore();
            }
            System.out.println("Record:" + recordCount);
        } catch (Exception e) {
            return 0;
        }

        return recordCount;
    }

    // An error before closeRecordStore leaves the store open, and an open store can't be deleted
    private void closeAfterError(RecordStore rs) {
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Errors are printed, not thrown, so the caller cannot tell whether the store was deleted.
     */
    public void deleteRecordStore(String file) {
        try {
            RecordStore.deleteRecordStore(file);
        } catch (Exception e) {
            System.out.println("Delete Record Error!!!");
        }
    }

}

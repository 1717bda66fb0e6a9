import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class RecordStoreUtil {

    public byte[] readRecord(String recordStore, int index) {
        try {
            byte[] data = null;
            RecordStore rs = RecordStore.openRecordStore(recordStore, true);

            if (rs.getNumRecords() == 0) // rs is empty; insert an empty record
            {
                rs.addRecord(data, 0, 0);
            }

            data = rs.getRecord(index);
            byte[] temp = data;

            if (rs != null) {
                rs.closeRecordStore();
            }
            return temp;
        } catch (Exception e) {
        }
        return null;
    }

    public int[] readIntRecord(String recordStore, int n, int index) {

        try {
            DataInputStream read = null;
            int temp[] = null;
            ByteArrayInputStream inputs = null;

            byte[] data = null;

            temp = new int[n];

            RecordStore rs = RecordStore.openRecordStore(recordStore, true);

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
            read.close();
            rs.closeRecordStore();
            read.close();

            return temp;
        } catch (Exception recordException) {
        }

        return null;
    }

    public boolean writeRecord(String recordStore, byte[] data, int index) {
        try {
            DataOutputStream output = null;
            ByteArrayOutputStream bytes = null;

            bytes = new ByteArrayOutputStream();
            output = new DataOutputStream(bytes);
            RecordStore rs = RecordStore.openRecordStore(recordStore, true);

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
            return false;
        }

    }

    public boolean writeUtfRecord(String recordStore, String strdata, int index) {
        try {
            DataOutputStream output = null;
            ByteArrayOutputStream bytes = null;

            bytes = new ByteArrayOutputStream();
            output = new DataOutputStream(bytes);
            output.writeUTF(strdata);
            byte[] data = bytes.toByteArray();


            RecordStore rs = RecordStore.openRecordStore(recordStore, true);

            // insert blank records
            while (rs.getNumRecords() < index) {
                rs.addRecord(null, 0, 0);
            }
            rs.setRecord(index, data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public boolean writeIntRecord(String recordStore, int[] integerBlock, int index) {
        try {
            DataOutputStream output = null;
            ByteArrayOutputStream bytes = null;

            bytes = new ByteArrayOutputStream();
            output = new DataOutputStream(bytes);
            RecordStore rs = RecordStore.openRecordStore(recordStore, true);

            // insert blank records
            while (rs.getNumRecords() < index) {
                rs.addRecord(null, 0, 0);
            }

            for (int i = 0; i < integerBlock.length; i++) {
                output.writeInt(integerBlock[i]);
            }

            byte[] data = bytes.toByteArray();
            rs.setRecord(index, data, 0, data.length);
            output.flush();
            output.close();

            rs.closeRecordStore();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public String readStringRecord(String recordStore, int index) {
        String readStringValue = "";

        readStringValue = new String(readRecord(recordStore, index));
        return readStringValue;
    }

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

    public void deleteRecordStore(String file) {
        try {
            RecordStore.deleteRecordStore(file);
        } catch (Exception e) {
            System.out.println("Delete Record Error!!!");
        }
    }

}

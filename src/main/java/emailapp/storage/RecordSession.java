package emailapp.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Named records of String[] in one record store. Each RMS record holds its name followed by its
 * fields. The store is used between setOpen(true) and setOpen(false); purge works on its own.
 */
public class RecordSession {
	private final String name;
	private RecordStore store;

	/**
	 * name is the record store. The size limits a and b, the flag c and key are taken as the callers
	 * pass them; the store needs none of them.
	 */
	public RecordSession(String name, int a, int b, boolean c, String key) {
		this.name = name;
	}

	public RecordSession(String name, int a, int b, boolean c) {
		this(name, a, b, c, null);
	}

	public void setOpen(boolean b) {
		try {
			if (b && store == null) {
				store = RecordStore.openRecordStore(name, true);
			} else if (!b && store != null) {
				store.closeRecordStore();
				store = null;
			}
		} catch (Exception e) {
			store = null;
		}
	}

	/** The fields of record key, or an empty array when there is none. */
	public String[] read(String key) {
		try {
			int id = find(key);
			if (id > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
				in.readUTF();
				String[] rec = new String[in.readInt()];
				for (int i = 0; i < rec.length; i++)
					rec[i] = in.readUTF();
				return rec;
			}
		} catch (Exception e) {
		}
		return new String[0];
	}

	/** Stores rec under key, replacing an earlier record of that name. Null fields are kept as "". */
	public boolean write(String key, String[] rec) {
		try {
			byte[] data = encode(key, rec);
			int id = find(key);
			if (id > 0)
				store.setRecord(id, data, 0, data.length);
			else
				store.addRecord(data, 0, data.length);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Deletes the whole record store. */
	public void purge() {
		setOpen(false);
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
		}
	}

	public boolean delete(String key) {
		try {
			int id = find(key);
			if (id > 0) {
				store.deleteRecord(id);
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/** Gives record from the name to; false when there is no record from. */
	public boolean rename(String from, String to) {
		String[] rec = read(from);
		return find(from) > 0 && delete(from) && write(to, rec);
	}

	private int find(String key) {
		if (store == null)
			return -1;
		try {
			RecordEnumeration e = store.enumerateRecords(null, null, false);
			try {
				while (e.hasNextElement()) {
					int id = e.nextRecordId();
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
					if (key.equals(in.readUTF()))
						return id;
				}
			} finally {
				e.destroy();
			}
		} catch (Exception ex) {
		}
		return -1;
	}

	private static byte[] encode(String key, String[] rec) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF(key);
		out.writeInt(rec.length);
		for (int i = 0; i < rec.length; i++)
			out.writeUTF(rec[i] == null ? "" : rec[i]);
		return bytes.toByteArray();
	}
}

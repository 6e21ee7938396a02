package bowling;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Loads images kept in record stores instead of the jar.
 */
public class RecordStoreLoader {

	/**
	 * The image in the first record of the record store of that name. Throws when the store is
	 * missing or holds no image.
	 */
	public static Image loadImage(String name) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, false);
		try {
			byte[] data = store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
			return Image.createImage(data, 0, data.length);
		} finally {
			store.closeRecordStore();
		}
	}
}

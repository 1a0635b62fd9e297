package co.valvilio.core.io;

import java.io.Serializable;

/** An item kept in a restricted folder: its key is its timestamp; invalid items are dropped. */
public interface IRestrictedFolderItem extends Serializable {
	long getItemTimestamp();

	boolean isValid();
}

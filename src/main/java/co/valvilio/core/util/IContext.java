package co.valvilio.core.util;

import android.content.ContextWrapper;

public interface IContext {
	ContextWrapper getContext();
}

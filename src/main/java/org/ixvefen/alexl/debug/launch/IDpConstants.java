/*
 * Shared identifiers: the debug model id that breakpoints return, and a configuration attribute
 * key formed by appending a suffix to that id.
 */
package org.ixvefen.alexl.debug.launch;

/**
 * 
 * @description : 调试参数
 */
public interface IDpConstants {
	public static final String ID_DP_DEBUG_MODEL= "org.ixvefen.alexl.debug.debugModelPresentation";
	public static final String ATTR_JDEBET_PATH= ID_DP_DEBUG_MODEL + ".ATTR_JDEBET_PATH";
	
}

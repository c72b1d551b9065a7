package com.jaltaren.pikachu.cc.dbView;

/**
 * The profile table's view. The player only declares a field of this type.
 */
public class photoProfile {
}

/*
 * Callback base for loaded lists; the default onListLoaded ignores its argument.
 */
package com.siemens.imc.map.navigation;

import java.util.ArrayList;

public class ListCallback {
    public void onListLoaded(ArrayList<?> graphs) {};
}

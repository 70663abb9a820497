/*
 * Stand-in for MRGS's MRGSMap (games.my.mrgs, MRGS core): the server data map handed to the delegate.
 */
package games.my.mrgs;

import java.util.HashMap;

public class MRGSMap extends HashMap<Object, Object> {
}

/*
 * Sorted map that refuses a second put for a key it already holds, throwing a RuntimeException
 * whose text is duplicateMessage formatted with the key; for example, "%s twice" with key 5 gives
 * "5 twice".
 */
package unnamed;

import java.util.TreeMap;

public class StrictTreeMap<K, V> extends TreeMap<K, V> {
  public String duplicateMessage;

  public StrictTreeMap(String duplicateMessage) {
    this.duplicateMessage = duplicateMessage;
  }

  @Override
  public V put(K key, V value) {
    if (this.containsKey(key)) {
      throw new RuntimeException(String.format(this.duplicateMessage, key));
    } else {
      return super.put(key, value);
    }
  }
}

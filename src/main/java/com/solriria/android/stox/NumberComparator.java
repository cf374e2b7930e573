/*
 * Orders drivers by their Integer number, ascending; when either number is null, the pair compares
 * as equal (0) instead of throwing.
 */
package com.solriria.android.stox;

import java.util.Comparator;

public class NumberComparator implements Comparator {

  public int compareByNumber(Driver a, Driver b) {
      try {
          return a.getNumber().compareTo(b.getNumber());
      } catch (Exception e) {
          // something wrong
          return 0;
      }
  }

  @Override
  public int compare(Object lhs, Object rhs) {
      return compareByNumber((Driver)lhs, (Driver) rhs);
  }

}

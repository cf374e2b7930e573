package com.solriria.android.stox;

import java.util.Comparator;

public class YearComparator implements Comparator {

  /**
   * A null year sorts before every year and equals another null, so the order stays consistent.
   */
  public int compareByYear(Driver a, Driver b) {
      try {
          return a.getYear().compareTo(b.getYear());
      } catch (Exception e) {
          try {
              return (a.getYear() == null ? 0 : 1) - (b.getYear() == null ? 0 : 1);
          } catch (Exception ex) {
              // something wrong
              return 0;
          }
      }
  }

  @Override
  public int compare(Object lhs, Object rhs) {
      return compareByYear((Driver)lhs, (Driver) rhs);
  }

}

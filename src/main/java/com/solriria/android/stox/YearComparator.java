package com.solriria.android.stox;

import java.util.Comparator;

public class YearComparator implements Comparator {

  /**
   * A null year on either side compares as equal (0) instead of throwing.
   */
  public int compareByYear(Driver a, Driver b) {
      try {
          return a.getYear().compareTo(b.getYear());
      } catch (Exception e) {
          try {
              return a.getYear().compareTo(b.getYear());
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

/*
 * Static conversions from loosely typed values to JDBC types. Null input gives null. In most
 * methods a value already of the target type passes through, and date-like inputs are converted
 * through their millisecond time.
 */
package CalvoRa;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.UUID;

import rssbus.RSBException;

class SqlValueConverter {
	public static Timestamp toTimestamp(Object o) throws RSBException {
		if (o == null) {
	      return null;
	    }
	    if ((o instanceof NetDateTime)) {
          NetDateTime dt = (NetDateTime)o;
          Timestamp t = new Timestamp(dt.toDate().getTime());
          // ticks are 100 ns units; keep the sub-second part as nanoseconds
          int ticksNano = (int)(dt.getTicks() % 10000000L);
          int nanos = ticksNano * 100;
          // A negative tick count gives a negative remainder, which is wrapped into range: ticks
          // of -5 give -500 ns, stored as 999999500.
          if (nanos < 0) {
        	  nanos = 1000000000 + nanos;
          }
          t.setNanos(nanos);
          return t;
	    }
	    if ((o instanceof Timestamp)) {
	    	return (Timestamp)o;
	    }
	    if ((o instanceof Date)) {
	    	return new Timestamp(((Date)o).getTime());
	    }
	    // Unrecognized types get a fixed timestamp from the deprecated field constructor, whose
	    // year counts from 1900 and whose month counts from zero.
	    return new Timestamp(1, 1, 1, 0, 0, 0, 0);
	}
	  
	public static java.sql.Date toSqlDate(Object o) throws RSBException {
	    if (o == null) {
	      return null;
	    }
	    if ((o instanceof NetDateTime)) {
	    return new java.sql.Date(((NetDateTime)o).toDate().getTime());
	    }
	    if ((o instanceof java.sql.Date)) {
	    	return (java.sql.Date)o;
	    }
	    if ((o instanceof Date)) {
	    	return new java.sql.Date(((Date)o).getTime());
	    }
	    // Unrecognized types map to millisecond zero.
	    return new java.sql.Date(0L);
	}
	  
	public static Time toSqlTime(Object o) throws RSBException {
	    if (o == null) {
	      return null;
	    }
	    if ((o instanceof NetDateTime)) {
	      // 621355968000000000 ticks is the Unix epoch; 10000 ticks per millisecond
	      return new Time((((NetDateTime)o).getTicks() - 621355968000000000L) / 10000L);
	    }
	    // NetTimeSpan converts itself, while NetDateTime above keeps all its elapsed milliseconds
	    // in the Time, date part included.
	    if ((o instanceof NetTimeSpan)) {
	      return ((NetTimeSpan)o).toTime();
	    }
	    if ((o instanceof Time)) {
	      return (Time)o;
	    }
	    if ((o instanceof Date)) {
	    	return new Time(((Date)o).getTime());
	    }
	    return new Time(0L);
	}
	  
	public static UUID toUuid(Object o) throws RSBException {
	    if (o == null) {
	      return null;
	    }
	    // Only a 16-byte array is read as a UUID; arrays of other lengths fall through and give
	    // null.
	    if (((o instanceof byte[])) && (((byte[])o).length == 16)) {
	      byte[] guid = (byte[])o;
	      // big-endian: first 8 bytes are the high half, last 8 the low half
	      long msb = (guid[0] & 0xFFL) << 56 | (guid[1] & 0xFFL) << 48 | (guid[2] & 0xFFL) << 40 | (guid[3] & 0xFFL) << 32 | (guid[4] & 0xFFL) << 24 | (guid[5] & 0xFFL) << 16 | (guid[6] & 0xFFL) << 8 | guid[7] & 0xFFL;
	      long lsb = (guid[8] & 0xFFL) << 56 | (guid[9] & 0xFFL) << 48 | (guid[10] & 0xFFL) << 40 | (guid[11] & 0xFFL) << 32 | (guid[12] & 0xFFL) << 24 | (guid[13] & 0xFFL) << 16 | (guid[14] & 0xFFL) << 8 | guid[15] & 0xFFL;
	      return new UUID(msb, lsb);
	    }
	    if ((o instanceof String)) {
	    	// UUID.fromString throws IllegalArgumentException for text not in UUID form.
	    	return UUID.fromString((String)o);
	    }
	    return null;
	}
	  
	public static byte[] toBytes(Object o) throws SQLException {
	    // An empty string is treated like null.
	    if ((o == null) || (o.equals(""))) {
	      return null;
	    }
	    if ((o instanceof byte[])) {
	      return (byte[])o;
	    }
	    // Any other value is converted through its string form by BinaryConverter.
	    return BinaryConverter.decode(o.toString());
	}
	  
	public static String toStr(Object o) throws RSBException {
	    if (o == null) {
	      return null;
	    }
	    if ((o instanceof String)) {
	      return (String)o;
	    }
	    // Other types use their toString through String.valueOf.
	    return String.valueOf(o);
	}
}

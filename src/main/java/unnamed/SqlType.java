package unnamed;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The SQL type a value is bound to a statement parameter as.
 */
public enum SqlType {
	INT(Types.INTEGER);

	private final int jdbcType;

	SqlType(int jdbcType) {
		this.jdbcType = jdbcType;
	}

	/** The type's code in {@link Types}. */
	public int getJdbcType() {
		return jdbcType;
	}

	/** Binds the value (null for SQL NULL) to the parameter at the index. */
	public void bind(PreparedStatement statement, int index, Object value) throws SQLException {
		if (value == null) {
			statement.setNull(index, jdbcType);
		} else {
			statement.setInt(index, ((Number) value).intValue());
		}
	}
}

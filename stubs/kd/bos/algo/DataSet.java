// Stand-in of the host platform: the rows of a query, read once in order.
package kd.bos.algo;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public class DataSet implements Iterable<Row>, AutoCloseable {
	private final List<String> fields;
	private final Iterator<DynamicObject> rows;

	public DataSet(String selectFields, List<DynamicObject> rows) {
		this.fields = Arrays.stream(selectFields.split(",")).map(String::trim).collect(Collectors.toList());
		this.rows = rows.iterator();
	}

	public boolean hasNext() {
		return rows.hasNext();
	}

	public Row next() {
		return new Row(fields, rows.next());
	}

	@Override
	public Iterator<Row> iterator() {
		return new Iterator<Row>() {
			@Override
			public boolean hasNext() {
				return DataSet.this.hasNext();
			}

			@Override
			public Row next() {
				return DataSet.this.next();
			}
		};
	}

	/**
	 * Does nothing in this stub, whereas the platform's data set releases its query resources when
	 * closed.
	 */
	@Override
	public void close() {
	}
}

package unnamed;

import javax.swing.table.DefaultTableModel;

/**
 * Read-only table model for the vertex table panel with three columns, each typed as String so the
 * table uses its string renderer for them.
 */
class StringTripleTableModel extends DefaultTableModel {

	private static final long serialVersionUID = 1L;


		StringTripleTableModel(VertexTablePanel owner, Object[][] data, Object[] columnNames) {
			super(data, columnNames);
			this.owner = owner;
		}

		final VertexTablePanel owner;



		/**
		 * Three entries, so only column indexes 0 to 2 are valid.
		 */
		Class<?>[] columnClasses = new Class<?>[] {
				String.class, String.class, String.class
		};


		public Class<?> getColumnClass(int column) {
			return columnClasses[column];
		}

		public boolean isCellEditable(int row, int column) {

			return false;
		}



	};

package br.com.brarerio.utils;

import android.annotation.SuppressLint;

import br.com.brarerio.QueryBuilder;
import br.com.brarerio.interfaces.Entity;
import br.com.brarerio.persistence.Column;
import br.com.brarerio.persistence.Id;
import br.com.brarerio.persistence.JoinColumn;
import br.com.brarerio.persistence.Table;
import br.com.brarerio.persistence.Temporal;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/***
 * Classe  que formata o nome dos objetos para o banco de dados
 *  
 * */

public class StringSqlFormat {

	/**
	 * Gerar  definição da coluna  para  CREATE TABLE.
	 * Para  a chave primaria
	 * retorna ""
	 * */		
	public static String sqlColumnName(Field column) {

		StringBuilder sql = new StringBuilder();
		String name = null;

		String type = QueryBuilder.getColumnType(column.getType());
		Column columnAnnotation = column.getAnnotation(Column.class);
		Temporal temporal = column.getAnnotation(Temporal.class);
		Id pk = column.getAnnotation(Id.class);

		name = column.getName();

		// a chave primaria não entra na lista de colunas
		if (type != null && pk != null)
			return "";

		StringBuilder settings = new StringBuilder();

		if (columnAnnotation != null) {

			if (columnAnnotation.name().length() > 0) {
				name = columnAnnotation.name();
			}

			if (!columnAnnotation.nullable()) {
				settings.append(" NOT NULL ");
			}

			if (columnAnnotation.unique()) {
				settings.append(" UNIQUE ");
			}

			if (columnAnnotation.length() > 0) {
				// The length wraps the type, so a length of 40 gives the type followed by "(40)".
				type = " " + type + "(" + columnAnnotation.length() + ")";
			}
		}

		if (temporal != null) {
			// The annotation value is joined to CURRENT_, so it must name a current date or time
			// keyword.
			settings.append(" DEFAULT(CURRENT_"+temporal.value()+")");			
		}

		// The leading ", " lets this fragment follow the primary key definition inside CREATE
		// TABLE. A field age with nullable false gives ", age " plus its type plus " NOT NULL ".
		sql.append(", ").append(name).append(" ").append(type).append(settings.toString());

		return sql.toString();
	}

	/**
	 * nome  da coluna  no formato  
	 * ADD  COLUMN  
	 * @param column
	 * @return
	 */
	public static String sqlAlterTableColumnName(Field column) {

		StringBuilder sql = new StringBuilder();
		String name = null;
		String type = QueryBuilder.getColumnType(column.getType());
		
		Column columnAnnotation = column.getAnnotation(Column.class);
		Temporal temporal = column.getAnnotation(Temporal.class);
		name = column.getName();

		StringBuilder settings = new StringBuilder();

		if (columnAnnotation != null) {
			
			
			if (columnAnnotation.name().length() > 0) {
				name = columnAnnotation.name();
			}

			if(!columnAnnotation.nullable()){ // coluna não aceita null
				settings.append(" NOT NULL ");
			}
			
			if (columnAnnotation.unique()) {
				settings.append(" UNIQUE ");
			}

			if (columnAnnotation.length() > 0) {
				type = " " + type + "(" + columnAnnotation.length() + ")";
			}
		}
		
		// Unlike sqlColumnName there is no leading comma, no primary key skip and no temporal
		// default, since ADD COLUMN takes one column.
		sql.append(" ").append(name).append(" ").append(type).append(settings.toString());

		return sql.toString();
	}
	
	
	/**
	 * nome  da coluna
	 * @param column
	 * @return
	 */
	
	public static String columnName(Field column){
		Column columnAnnotation = null;
		String name = null;
		columnAnnotation = column.getAnnotation(Column.class);
		name = column.getName();
		
		// An empty @Column name falls back to the field name.
		if(columnAnnotation != null && columnAnnotation.name().length()>0){
			name = columnAnnotation.name();
		}
		
		return name;
	}
	
	/**
	 * Caso não exista informação
	 * sobre  a chave primaria
	 * retorna  null
	 * */

	public static Field getPrimaryKey(List<Field> columns) {
		// The first field with @Id wins. Null is returned and logged when there is none.
		for (Field f : columns) {
			if (f.isAnnotationPresent(Id.class)) {
				return f;
			} 
		}
		Logs.i("Chave prim\u00e1ria n\u00e3o encontrada");
		return null;
	}
	
	
	/**
	 * retorna  a coluna  caso seja  chave primaria,
	 * caso contrario  retorna  null
	 * */

	public static Field getPrimaryKey(Field column) {
		if(column.isAnnotationPresent(Id.class)){
			return column;
		}else{
			Logs.i("Chave prim\u00e1ria n\u00e3o encontrada");
		
			return  null;
		}
	}

	
	/**
	 * retorna  nome  e valor  da chave primaria
	 * @param record
	 * @param fields
	 * @return HashMap<String, String> chaves "PRIMARYKEY" e "VALUE"
	 */

	public static HashMap<String, String> getPrimaryKey(Object record, List<Field> fields) {
		HashMap<String, String> key = new HashMap<String, String>();

		try {
			Id id = null;
			for (Field f : fields) {
				id = f.getAnnotation(Id.class);
				if (id != null) {
					f.setAccessible(true);
					String name = columnName(f);
				    Object value = f.get(record);

					key.put("PRIMARYKEY", name);					
					key.put("VALUE", value.toString());				
					break;
				}
			}

			// Null is returned only when no @Id exists. If reading the field throws, the exception
			// is logged and the map is returned, possibly empty.
			if (key.isEmpty()) {
				Logs.i("Chave prim\u00e1ria n\u00e3o encontrada");
				return null;
			}
		

		} catch (Exception e) {
			Logs.e(e.getMessage());
		}

		return key;
	}

	/**
	 * retorna o valor uma chave auto incremento
	 * primary
	 * @param record
	 * @param fields
	 * @return value
	 */

	public static Object getPrimaryKeyValue(Object record, List<Field> fields) {
		Object value = null;
	
		try {
			Id id = null;

			for (Field f : fields) {
				id = f.getAnnotation(Id.class);

				// Only an auto increment key is read, so a plain @Id gives null.
				if (id != null && id.autoIncrement()) {
					f.setAccessible(true);
					return f.get(record);
				}
			}

			if (value == null) {
				Logs.i("Chave prim\u00e1ria n\u00e3o encontrada");
				return null;
			}

		} catch (Exception e) {
			Logs.e(e.getMessage());
		}

		return value;
	}
	
	/**
	 * retorna SQL  no primaryKey
	 * @param columns
	 * @return String sql
	 */


	public static  String CriatPrimaryKey(List<Field> columns) {
		StringBuilder pk = new StringBuilder();
		Id id = null;
		for (Field f : columns) {
			id = f.getAnnotation(Id.class);
			if (id != null) {
				if (id.autoIncrement()) {
					// Only the first @Id is used; an auto increment key is always declared INTEGER,
					// any other key takes its field's type.
					pk.append(columnName(f)).append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE ");
				} else {
					pk.append(columnName(f)).append(" ").append(QueryBuilder.getColumnType(f.getType())).append(" PRIMARY KEY NOT NULL UNIQUE ");
				}
				break;
			}
		}
		
		if(pk.length() == 0){
			Logs.i("Chave prim\u00e1ria n\u00e3o encontrada");
			return null;
		}

		return pk.toString();
	}

	public static String TableName(Class<?> type) {

		String name = type.getSimpleName();

		Table table = type.getAnnotation(Table.class);
		if (table != null && table.name().length() > 0) {
			name = table.name();
		}

		return name;
	}

	/**
	 * Gerar  ALTER TALBE COLUNAS
	 * related
	 * @param table
	 * @param joinField
	 * @return String sql
	 */
	public static String referencesAlterTableColumnAdd(Class<?> table, Field joinField) {

		String type = QueryBuilder.getColumnType(joinField.getType());
		StringBuilder sql = new StringBuilder();
		JoinColumn joinColumn = joinField.getAnnotation(JoinColumn.class);

		if (joinColumn != null) {
		sql.append("ALTER TABLE ").append(TableName(table)).append(" ADD COLUMN ");
		
		String reference = "";		
		
			Field[] referencedFields = null;

				// If the target type has no Entity annotation, the reference stays empty and the
				// clause reads " REFERENCES (" plus the key column.
				if(joinField.getType().isAnnotationPresent(Entity.class)){
					reference = TableName(joinField.getType());
				}		
		
				// getDeclaredFields ignores superclass fields, so the @Id must be declared on the
				// referenced class itself.
				referencedFields = joinField.getType().getDeclaredFields();
		
			for (Field f : referencedFields) {

				String typeId = QueryBuilder.getColumnType(f.getType());
				Id id = f.getAnnotation(Id.class);
				Column keyColumn = f.getAnnotation(Column.class);

				// Coluna que sera  referenciada algumaestar  na tabela
				if (id != null) {

					if (joinColumn.name().length() > 0) {
						sql.append(joinColumn.name());
					} else {
						// Without a join column name, the column is the referenced table plus "_"
						// plus the key column, as in "Client_id".
						sql.append(reference + "_" + columnName(f));
					}

					if (keyColumn != null && keyColumn.length() > 0) {
						type = typeId + "(" + keyColumn.length() + ")";
					} else {
						type = typeId;
					}

					if (!joinColumn.nullable()) {
						type += " NOT NULL ";
					}

					type += " REFERENCES " + reference + "(" + columnName(f) + ")";
					
					//COLUNAS  RECEM CRIADAS  K NAO É MAIS POSS'IVEL SE AJUST  NÃO ACEITA NOT MAS PODE SER NUL   
					type += " DEFAULT(0)";
					
					break;
				}
			}
		}

		sql.append(" ").append(type);
		System.out.println(sql);
		return sql.toString();
	}

	public static String references(Class<?> table, Field joinField) {

		String type = QueryBuilder.getColumnType(joinField.getType());
		StringBuilder sql = new StringBuilder(", ");
		JoinColumn joinColumn = joinField.getAnnotation(JoinColumn.class);

		if (joinColumn != null) {

		String reference = "";		
		
			Field[] referencedFields = null;
		
			if(joinField.getType().isAnnotationPresent(Entity.class)){
				reference = TableName(joinField.getType());
			}
			
			referencedFields = joinField.getType().getDeclaredFields();
		
		for (Field f : referencedFields) {

			String typeId = QueryBuilder.getColumnType(f.getType());
			Id id = f.getAnnotation(Id.class);
			Column keyColumn = f.getAnnotation(Column.class);

			// Coluna que sera  referenciada algumaestar  na tabela
			if (id != null) {

				// The column name here comes from referencedColumnName, while the ALTER variant
				// uses the name of the key field.
				sql.append(getJoinColumnName(joinField));

				if (keyColumn != null && keyColumn.length() > 0) {
					type = typeId + "(" + keyColumn.length() + ")";
				} else {
					type = typeId;
				}

				if (!joinColumn.nullable()) {
					type += " NOT NULL ";
				}

				type += " REFERENCES " + reference + "(" + columnName(f) + ")";
				break;
			}
		}
		}

		sql.append(" ").append(type);

		return sql.toString();
	}
	/**
	 * Table at_request_number  AS requestNUmber column
	 * @param table
	 * @param column
	 * @return at_request_numberRequestNumber
	 */

	@SuppressLint("DefaultLocale")
	public static String generateAsColumn(String table, String column) {
		
		// column must be non-empty. Table "At_Request" with column "number" gives
		// "at_requestNumber".
		column = column.substring(0, 1).toUpperCase().concat(column.substring(1)); 
		return table.toLowerCase() + column;
	}
	
	
	@SuppressLint("DefaultLocale")
	public  static String generateAsColumn(String value) {	
		
		// Dots and semicolons both split. "client.name" gives "clientName". Input with any other
		// number of parts gives null, including "client.", since split drops the trailing empty
		// part.
		String[] parts = value.replace(".", ";").split(";");
		
		
		if(parts.length == 2){
			String table = parts[0];
			String column =parts[1];
			column = column.substring(0, 1).toUpperCase().concat(column.substring(1)); 
			return table.toLowerCase() + column;
		}
		
		
		return null;
	}

	public static String getJoinColumnName(Field joinField) {

		String reference = TableName(joinField.getType());
		JoinColumn joinColumn = joinField.getAnnotation(JoinColumn.class);

		String name = null;

		// The field must carry @JoinColumn, because joinColumn is used without a null check.
		if (joinColumn.name().length() > 0) {
			name = joinColumn.name();
		} else {
			name = reference + "_" + joinColumn.referencedColumnName();
		}

		return name;
	}

	/**
	 * retorna o valor da chave do objeto relacionado em record
	 */
	public static Object getJoinColumnValue(Object record, Field joinField) {

		Object value = null;
		JoinColumn joinColumn = joinField.getAnnotation(JoinColumn.class);
		if (joinColumn != null) {

			Field[] referencedFields = joinField.getType().getDeclaredFields();
			try {
				joinField.setAccessible(true);
				value = getPrimaryKeyValue(joinField.get(record), Arrays.asList(referencedFields));
			} catch (IllegalAccessException e) {
				Logs.e(e.getMessage());
			}
		}

		return value;
	}

	public static Field getJoinColumn(Field joinField) {
		
		Field key = null;
		JoinColumn joinColumn = joinField.getAnnotation(JoinColumn.class);
		if (joinColumn != null) {
			Field[] referencedFields = joinField.getType().getDeclaredFields();
			key = getPrimaryKey(Arrays.asList(referencedFields));
		}

		return key;
	}

}

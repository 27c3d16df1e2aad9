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
		String nameColunm = null;

		String type = QueryBuilder.getColumnType(column.getType());
		Column colunmName = column.getAnnotation(Column.class);
		Temporal temporal = column.getAnnotation(Temporal.class);
		Id pk = column.getAnnotation(Id.class);

		nameColunm = column.getName();

		// a chave primaria não entra na lista de colunas
		if (type != null && pk != null)
			return "";

		StringBuilder settings = new StringBuilder();

		if (colunmName != null) {

			if (colunmName.name().length() > 0) {
				nameColunm = colunmName.name();
			}

			if (!colunmName.nullable()) {
				settings.append(" NOT NULL ");
			}

			if (colunmName.unique()) {
				settings.append(" UNIQUE ");
			}

			if (colunmName.length() > 0) {
				// The length wraps the type, so a length of 40 gives the type followed by "(40)".
				type = " " + type + "(" + colunmName.length() + ")";
			}
		}

		if (temporal != null) {
			// The annotation value is joined to CURRENT_, so it must name a current date or time
			// keyword.
			settings.append(" DEFAULT(CURRENT_"+temporal.value()+")");			
		}

		// The leading ", " lets this fragment follow the primary key definition inside CREATE
		// TABLE. A field age with nullable false gives ", age " plus its type plus " NOT NULL ".
		sql.append(", ").append(nameColunm).append(" ").append(type).append(settings.toString());

		return sql.toString();
	}

	/**
	 * nome  da coluna  no formato  
	 * ADD  COLUMN  
	 * @param colunm
	 * @return
	 */
	public static String sqlAlterTableColumnName(Field colunm) {

		StringBuilder sql = new StringBuilder();
		String nameColunm = null;
		String type = QueryBuilder.getColumnType(colunm.getType());
		
		Column colunmName = colunm.getAnnotation(Column.class);
		Temporal temporal = colunm.getAnnotation(Temporal.class);
		nameColunm = colunm.getName();

		StringBuilder settings = new StringBuilder();

		if (colunmName != null) {
			
			
			if (colunmName.name().length() > 0) {
				nameColunm = colunmName.name();
			}

			if(!colunmName.nullable()){ // coluna não aceita null
				settings.append(" NOT NULL ");
			}
			
			if (colunmName.unique()) {
				settings.append(" UNIQUE ");
			}

			if (colunmName.length() > 0) {
				type = " " + type + "(" + colunmName.length() + ")";
			}
		}
		
		// Unlike sqlColumnName there is no leading comma, no primary key skip and no temporal
		// default, since ADD COLUMN takes one column.
		sql.append(" ").append(nameColunm).append(" ").append(type).append(settings.toString());

		return sql.toString();
	}
	
	
	/**
	 * nome  da coluna
	 * @param colunm
	 * @return
	 */
	
	public static String columnName(Field colunm){
		Column colunmName = null;
		String nameColunm = null;
		colunmName = colunm.getAnnotation(Column.class);
		nameColunm = colunm.getName();
		
		// An empty @Column name falls back to the field name.
		if(colunmName != null && colunmName.name().length()>0){
			nameColunm = colunmName.name();
		}
		
		return nameColunm;
	}
	
	/**
	 * Caso não exista informação
	 * sobre  a chave primaria
	 * retorna  null
	 * */

	public static Field getPrimaryKey(List<Field> colums) {
		// The first field with @Id wins. Null is returned and logged when there is none.
		for (Field f : colums) {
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

	public static Field getPrimaryKey(Field colum) {
		if(colum.isAnnotationPresent(Id.class)){
			return colum;
		}else{
			Logs.i("Chave prim\u00e1ria n\u00e3o encontrada");
		
			return  null;
		}
	}

	
	/**
	 * retorna  nome  e valor  da chave primaria
	 * @param oClass
	 * @param datas
	 * @return HashMap<String, String> chaves "PRIMARYKEY" e "VALUE"
	 */

	public static HashMap<String, String> getPrimaryKey(Object oClass, List<Field> datas) {
		HashMap<String, String> vkey = new HashMap<String, String>();

		try {
			Id id = null;
			for (Field f : datas) {
				id = f.getAnnotation(Id.class);
				if (id != null) {
					f.setAccessible(true);
					String name = columnName(f);
				    Object  row = f.get(oClass);

					vkey.put("PRIMARYKEY", name);					
					vkey.put("VALUE", row.toString());				
					break;
				}
			}

			// Null is returned only when no @Id exists. If reading the field throws, the exception
			// is logged and the map is returned, possibly empty.
			if (vkey.isEmpty()) {
				Logs.i("Chave prim\u00e1ria n\u00e3o encontrada");
				return null;
			}
		

		} catch (Exception e) {
			Logs.e(e.getMessage());
		}

		return vkey;
	}

	/**
	 * retorna o valor uma chave auto incremento
	 * primary
	 * @param oClass
	 * @param datas
	 * @return value
	 */

	public static Object getPrimaryKeyValue(Object oClass, List<Field> datas) {
		Object value = null;
	
		try {
			Id id = null;

			for (Field f : datas) {
				id = f.getAnnotation(Id.class);

				// Only an auto increment key is read, so a plain @Id gives null.
				if (id != null && id.autoIncrement()) {
					f.setAccessible(true);
					return f.get(oClass);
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
	 * @param colums
	 * @return String sql
	 */


	public static  String CriatPrimaryKey(List<Field> colums) {
		StringBuilder pk = new StringBuilder();
		Id id = null;
		for (Field f : colums) {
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

	public static String TableName(Class<?> colunm_row) {

		String name = colunm_row.getSimpleName();

		Table table = colunm_row.getAnnotation(Table.class);
		if (table != null && table.name().length() > 0) {
			name = table.name();
		}

		return name;
	}

	/**
	 * Gerar  ALTER TALBE COLUNAS
	 * related
	 * @param tableName
	 * @param colunm_row
	 * @return String sql
	 */
	public static String referencesAlterTableColumnAdd(Class<?> tableName, Field colunm_row) {

		String type = QueryBuilder.getColumnType(colunm_row.getType());
		StringBuilder sql = new StringBuilder();
		JoinColumn joinColumn = colunm_row.getAnnotation(JoinColumn.class);

		if (joinColumn != null) {
		sql.append("ALTER TABLE ").append(TableName(tableName)).append(" ADD COLUMN ");
		
		String reference = "";		
		
			Field[] cls_atributos = null;

				// If the target type has no Entity annotation, the reference stays empty and the
				// clause reads " REFERENCES (" plus the key column.
				if(colunm_row.getType().isAnnotationPresent(Entity.class)){
					reference = TableName(colunm_row.getType());
				}		
		
				// getDeclaredFields ignores superclass fields, so the @Id must be declared on the
				// referenced class itself.
				cls_atributos = colunm_row.getType().getDeclaredFields();
		
			for (Field f : cls_atributos) {

				String typeId = QueryBuilder.getColumnType(f.getType());
				Id id = f.getAnnotation(Id.class);
				Column colunm = f.getAnnotation(Column.class);

				// Coluna que sera  referenciada algumaestar  na tabela
				if (id != null) {

					if (joinColumn.name().length() > 0) {
						sql.append(joinColumn.name());
					} else {
						// Without a join column name, the column is the referenced table plus "_"
						// plus the key column, as in "Client_id".
						sql.append(reference + "_" + columnName(f));
					}

					if (colunm != null && colunm.length() > 0) {
						type = typeId + "(" + colunm.length() + ")";
					} else {
						type = new StringBuilder().append(typeId).toString();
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

	public static String references(Class<?> tableName, Field colunm_row) {

		String type = QueryBuilder.getColumnType(colunm_row.getType());
		StringBuilder sql = new StringBuilder(", ");
		JoinColumn joinColumn = colunm_row.getAnnotation(JoinColumn.class);

		if (joinColumn != null) {

		String reference = "";		
		
			Field[]  cls_atributos = null;;
		
			if(colunm_row.getType().isAnnotationPresent(Entity.class)){
				reference = TableName(colunm_row.getType());
			}
			
			cls_atributos = colunm_row.getType().getDeclaredFields();
		
		for (Field f : cls_atributos) {

			String typeId = QueryBuilder.getColumnType(f.getType());
			Id id = f.getAnnotation(Id.class);
			Column colunm = f.getAnnotation(Column.class);

			// Coluna que sera  referenciada algumaestar  na tabela
			if (id != null) {

				// The column name here comes from referencedColumnName, while the ALTER variant
				// uses the name of the key field.
				sql.append(getJoinColumnName(colunm_row));

				if (colunm != null && colunm.length() > 0) {
					type = typeId + "(" + colunm.length() + ")";
				} else {
					type = new StringBuilder().append(typeId).toString();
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
	 * Table at_request_number  AS requestNUmber colum
	 * @param table
	 * @param colum
	 * @return at_request_numberRequestNumber
	 */

	@SuppressLint("DefaultLocale")
	public static String generateAsColumn(String table, String colum) {
		
		// colum must be non-empty. Table "At_Request" with colum "number" gives
		// "at_requestNumber".
		colum = colum.substring(0, 1).toUpperCase().concat(colum.substring(1)); 
		String RETORNO  = table.toLowerCase() + colum;	
		
		return RETORNO;
	}
	
	
	@SuppressLint("DefaultLocale")
	public  static String generateAsColumn(String valeu) {	
		
		// Dots and semicolons both split. "client.name" gives "clientName". Input with any other
		// number of parts gives null, including "client.", since split drops the trailing empty
		// part.
		String[] name_split =  valeu.replace(".", ";").split(";");
		
		
		if(name_split.length == 2){
			String table = name_split[0];
			String colum =name_split[1];
			colum = colum.substring(0, 1).toUpperCase().concat(colum.substring(1)); 
			String RETORNO  = table.toLowerCase() + colum;	
			
			return  RETORNO;	
		}
		
		
		return null;
	}

	public static String getJoinColumnName(Field colunm_row) {

		String reference = TableName(colunm_row.getType());
		JoinColumn joinColumn = colunm_row.getAnnotation(JoinColumn.class);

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
	 * retorna o valor da chave do objeto relacionado em oClass
	 */
	public static Object getJoinColumnValue(Object oClass, Field colunm_row) {

		Object cls = null;
		JoinColumn joinColumn = colunm_row.getAnnotation(JoinColumn.class);
		if (joinColumn != null) {

			Field[]  cls_atributos = colunm_row.getType().getDeclaredFields();
			try {
				colunm_row.setAccessible(true);
				cls = getPrimaryKeyValue(colunm_row.get(oClass), Arrays.asList(cls_atributos));
			} catch (IllegalAccessException e) {
				Logs.e(e.getMessage());
			}
		}

		return cls;
	}

	public static Field getJoinColumn(Field colunm_row) {
		
		Field cls = null;
		JoinColumn joinColumn = colunm_row.getAnnotation(JoinColumn.class);
		if (joinColumn != null) {
			Field[]  cls_atributos = colunm_row.getType().getDeclaredFields();
			cls = getPrimaryKey(Arrays.asList(cls_atributos));
		}

		return cls;
	}

}

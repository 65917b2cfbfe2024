package com.xh.common.databaseapi.table;

/**
 * A dictionary entry (paramType "subject", "wrongSystemType", "questionUserType", ...). primaryKeyId is
 * paramType + "_" + id, set when the dictionary is saved.
 */
public class DictionaryBean {

    private String primaryKeyId;
    private int id;
    private String name;
    private String paramType;

    public String getPrimaryKeyId() {
        return primaryKeyId;
    }

    public void setPrimaryKeyId(String primaryKeyId) {
        this.primaryKeyId = primaryKeyId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParamType() {
        return paramType;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }
}

/*
 * The form a light extension is made from, as getLastExtId reads it: id, number, business unit,
 * entity id, model type, app and cloud.
 */
package kd.bos.devportal.bizobjext.imports;

/**
 * A mutable bean: every field starts null and is filled through its setter. No setter checks or
 * converts its value, so a getter returns exactly what was last set.
 */
public class BillModel {
    private String fid;
    private String number;
    private String unitId;
    private String entityId;
    private String modelType;
    private String bizAppId;
    private String cloudId;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    /**
     * The model type is kept as a plain string, with no check against any list of model types.
     */
    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getBizAppId() {
        return bizAppId;
    }

    public void setBizAppId(String bizAppId) {
        this.bizAppId = bizAppId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }
}

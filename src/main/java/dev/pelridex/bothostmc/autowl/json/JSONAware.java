package dev.pelridex.bothostmc.autowl.json;

public interface JSONAware {
    /**
     * @return JSON string.
     */
    String toJSONString();
}

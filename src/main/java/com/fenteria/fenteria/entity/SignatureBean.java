package com.fenteria.fenteria.entity;

/**
 * A purchase's JSON and its signature, sent encrypted as entrySignData.
 */
public class SignatureBean {

    private String originalJson;
    private String signature;

    public SignatureBean(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }
}

package com.ak.firm.bridge;

/**
 * The way back from the request core to its caller: 84001 {data}, 84002 {code, message}, 83001 {},
 * 83002 {code, message}.
 */
public interface FirmBridgeObject {
    void invoke(int code, Object[] args);
}

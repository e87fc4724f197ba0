package com.ibm.security.verifysdk;

import com.fasterxml.jackson.annotation.JsonProperty;

class LoginQrScan$LoginQrScanParser
    {
        @JsonProperty("details_url")
        String details_url;

        @JsonProperty("version")
        int version;

        @JsonProperty("lsi")
        String lsi;

        @JsonProperty("options")
        String options;

        private LoginQrScan$LoginQrScanParser()
        {
        }
    }

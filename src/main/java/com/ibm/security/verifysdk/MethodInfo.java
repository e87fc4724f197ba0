package com.ibm.security.verifysdk;

import com.fasterxml.jackson.annotation.JsonProperty;

class MethodInfo
{
    @JsonProperty("id")
    String id;

    @JsonProperty("methodType")
    String methodType;

    @JsonProperty("subType")
    String subType;

    public MethodInfo()
    {

    }
}

/*
 * Holds the list of WSError entries parsed from an error response.
 */
package com.gardanor.twistsecret.retrofit.model;

import com.gardanor.twistsecret.model.WSError;

import java.util.List;

public class ErrorsResponse
{
    public List< WSError > errors;
}

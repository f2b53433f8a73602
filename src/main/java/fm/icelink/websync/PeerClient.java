/*
 * Pairs a client instance id with a raw HashMap of bound records; both are set through the
 * constructor's setter calls, can be replaced later, and the map is kept as given.
 */
package fm.icelink.websync;

import java.util.HashMap;

public class PeerClient
{
    private HashMap _boundRecords;
    public HashMap getBoundRecords()
    {
        return _boundRecords;
    }

    private String _instanceId;
    public String getInstanceId()
    {
        return _instanceId;
    }

    public PeerClient(String instanceId, HashMap boundRecords)
    {
        setInstanceId(instanceId);
        setBoundRecords(boundRecords);
    }

    public void setBoundRecords(HashMap value)
    {
        _boundRecords = value;
    }

    public void setInstanceId(String value)
    {
        _instanceId = value;
    }
}

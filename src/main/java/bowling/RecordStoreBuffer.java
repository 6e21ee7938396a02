package bowling;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * This wrapper functions as a quick way of serializing data.
 */
public class RecordStoreBuffer
{
    private RecordStore        m_Store;

    private String             m_RecordName;

    private int                m_RecordId;

    private boolean            m_IsOpen;

    private boolean            m_ReadOnly;

    private DataInputStream    m_Input;

    private DataOutputStream   m_Output;

    private ByteArrayOutputStream m_Buffer;

    // Construction/destruction

    /**
     * Initialize this buffer.
     * 
     * @param store
     *            The store to use.
     * @param recordName
     *            The name of the record to be accessed.
     */
    public RecordStoreBuffer(RecordStore store, String recordName)
    {
        if (store == null)
            throw new IllegalArgumentException("store is null");

        // An empty name is refused because the name is the only way records are told apart.
        if (recordName == null || recordName.length() == 0)
            throw new IllegalArgumentException("recordName is null or empty");

        m_Store = store;
        m_RecordName = recordName;
    }

    // Implementation

    /**
     * Save changes and close the resource.
     * 
     * NOTE: This needs to happen or you risk losing data.
     * 
     * @return true if all went well.
     */
    public boolean save()
    {
        if (!m_IsOpen)
            return false;

        try
        {
            // Save the data to the store

            if (!m_ReadOnly)
            {
                // Makes sure every written byte has reached m_Buffer before it is copied out.
                m_Output.flush();

                byte[] data = m_Buffer.toByteArray();

                // -1 means open() found no record carrying this name.
                if (m_RecordId == -1)
                    m_Store.addRecord(data, 0, data.length);
                else
                    m_Store.setRecord(m_RecordId, data, 0, data.length);
            }

            if (m_Input != null)
            {
                m_Input.close();
                m_Input = null;
            }

            if (m_Output != null)
            {
                m_Output.close();
                m_Output = null;
            }

            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
        finally
        {
            // Cleared even when saving fails, so another open() is needed before retrying.
            m_IsOpen = false;
        }
    }

    /**
     * Get the input associated with the buffer.
     * 
     * NOTE: Please be sure to call the save() function when done.
     * 
     * @return Input stream to use.
     */
    public DataInputStream getInput()
    {
        if (!m_IsOpen)
            return null;

        return m_Input;
    }

    /**
     * Get the output associated with the buffer.
     * 
     * NOTE: Please be sure to call the save() function when done.
     * 
     * @return Output stream to use.
     */
    public DataOutputStream getOutput()
    {
        if (!m_IsOpen)
            return null;

        return m_Output;
    }

    /**
     * Open the buffer for read and/or write.
     * 
     * @param readOnly
     *            True if read-only is to be used.
     * 
     * @return True if all went well and the streams were assigned.
     */
    public boolean open(boolean readOnly)
    {
        if (m_IsOpen)
            return false;

        m_ReadOnly = readOnly;

        try
        {
            // Looks like we'll need to pick through all the records in order to find the one that we're accessing.

            RecordEnumeration e = m_Store.enumerateRecords(null, null, false);

            byte[] data = new byte[100];
            ByteArrayInputStream input = new ByteArrayInputStream(data);

            m_Input = new DataInputStream(input);

            // We need an output for writing.

            if (!readOnly)
            {
                m_Buffer = new ByteArrayOutputStream();
                m_Output = new DataOutputStream(m_Buffer);

                // The record name is written first so the saved record starts with the signature
                // that open() matches on; the caller's fields follow it.
                m_Output.writeUTF(m_RecordName);
            }

            m_RecordId = -1;

            while (e.hasNextElement())
            {
                int id = e.nextRecordId();

                // Get the size of the record.

                int recordSize = m_Store.getRecordSize(id);

                if (recordSize > data.length)
                {
                    // Grows the buffer with 40 bytes of headroom and rebuilds m_Input over the new
                    // array, since the old stream still wraps the old one.
                    data = new byte[recordSize + 40];
                    m_Input = new DataInputStream(new ByteArrayInputStream(data));
                }

                // Read the record.

                m_Store.getRecord(id, data, 0);

                // Rewinds to the start of the array, because the previous readUTF left the stream
                // mid-record.
                m_Input.reset();

                // Does it start with the signature we're looking for? A record without one is
                // passed over.

                try
                {
                    if (m_Input.readUTF().equals(m_RecordName))
                    {
                        m_RecordId = id;
                        break;
                    }
                }
                catch (IOException notOurs)
                {
                }
            }

            e.destroy();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // A read-only open needs an existing record; a writable open with no match still succeeds
        // and save() adds a new record.
        if (m_ReadOnly && m_RecordId == -1)
            return false;

        m_IsOpen = true;
        return true;
    }

}

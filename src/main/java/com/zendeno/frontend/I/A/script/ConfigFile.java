/*
 * Base for wizard integrations that patch an XML server config file for profiling. init builds the
 * file-selection screen, and subclasses then set configFile2 and outputConfigFile from that
 * screen. readConfigFile parses the file into configRoot and docType, subclass code edits that
 * tree, and writeConfigFile serializes it to outputConfigFile. buildPreview describes the planned
 * change, and handleFailure resets the selection screen and sends the wizard back to it.
 * readConfigFile must succeed before writeConfigFile runs, because writing dereferences
 * configRoot.
 */
package com.zendeno.frontend.I.A.script;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.integration.wizard.ReferenceSelection;
import com.zendeno.frontend.wizard.Wizard;
import com.zendeno.frontend.I.A.remote.ConfigFileScreen;
import com.zendeno.frontend.I.A.remote.DocumentStyles;
import com.io.files.FileUtil2;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.text.DefaultStyledDocument;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public abstract class ConfigFile extends ReferenceSelection
{
    protected ConfigFileScreen serverOptionsPanel;
    /**
     * Config file picked by the user; readConfigFile parses it, and it is named in the preview and
     * in error messages.
     */
    protected File configFile2;
    /**
     * Destination of writeConfigFile and source of backupConfigFile; when it equals configFile2,
     * the preview describes in-place modification.
     */
    protected File outputConfigFile;
    protected String helpText;
    /**
     * Set to null at the start of every read and assigned only when parsing succeeds.
     */
    protected Element configRoot;
    /**
     * Doctype of the last parsed document, which may be null; writeConfigFile attaches a clone of
     * it to the rebuilt document.
     */
    protected DocType docType;

    public ConfigFile(String name, String vendor, String version)
    {
        super(name, vendor, version);
    }

    public ConfigFile(String name)
    {
        super(name);
    }

    @Override
    public void init(Wizard wizard)
    {
        super.init(wizard);
        // Subclasses override createServerPanel to supply a different screen type, as
        // WebSphereServer does with ConfigNoteScreen.
        serverOptionsPanel = createServerPanel(wizard);
    }

    protected ConfigFileScreen createServerPanel(Wizard wizard)
    {
        return new ConfigFileScreen(wizard, this);
    }

    public abstract String[] getFilePatterns();

    public abstract String getConfigFileName();

    protected void backupConfigFile()
    {
        File file;
        // With no output file set, no backup is attempted.
        if(outputConfigFile == null)
            return;
        file = nextBackupFile(outputConfigFile);
        // A copy failure is only printed, so the caller cannot tell from this method whether a
        // backup was made.
        try
        {
            FileUtil2.copyFile(outputConfigFile, file);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    protected void buildPreview()
    {
        DefaultStyledDocument document = new DefaultStyledDocument();
        describeIntegration(document);
        appendText(document, "\nConfig file: ", DocumentStyles.LABEL_STYLE);
        appendText(document, configFile2.toString(), DocumentStyles.VALUE_STYLE);
        addServerDescription(document);
        // File.equals compares paths, so this branch is taken when getOutputFile returned the
        // input path, as the subclasses that return it unchanged do; outputConfigFile must be set
        // before the preview is built.
        if(outputConfigFile.equals(configFile2))
        {
            appendText(document, "\n\nThe config file will be modified to allow for profiling.", DocumentStyles.LABEL_STYLE);
            appendText(document, " Your original config file will be backed up in the same directory.", DocumentStyles.VALUE_STYLE);
        } else
        {
            appendText(document, "\n\nA config file named ", DocumentStyles.LABEL_STYLE);
            appendText(document, outputConfigFile.getName(), DocumentStyles.VALUE_STYLE);
            appendText(document, " will be created in the same directory as the original file. ", DocumentStyles.LABEL_STYLE);
            appendText(document, (new StringBuilder()).append("To enable profiling, you must rename ").append(outputConfigFile.getName()).append(" to ").append(configFile2.getName()).append(".").toString(), DocumentStyles.VALUE_STYLE);
            appendText(document, "\n\nMake sure to backup the original config file. You will need it to switch off profiling.", DocumentStyles.VALUE_STYLE);
        }
        // The hooks run in this order: the server description after the config file line, then the
        // optional note after the modification text, then the session description.
        addOptionalNote(document);
        describeSession(document, helpText);
        styles.apply(document);
    }

    protected void addServerDescription(DefaultStyledDocument document)
    {
    }

    protected void addOptionalNote(DefaultStyledDocument document)
    {
    }

    // Inserts "_zendeno" before the file extension
    protected File getOutputFile(File file)
    {
        String path = file.toString();
        // The last dot of the whole path is used. For example, "server.xml" becomes
        // "server_zendeno.xml", and a name with no dot anywhere gets the suffix at the end. A
        // dot in a directory name with an extensionless file puts the suffix inside the directory
        // name: "/opt/a.b/conf" becomes "/opt/a_zendeno.b/conf".
        int dotIndex = path.lastIndexOf('.');
        String base;
        String extension;
        String outputPath;
        if(dotIndex == -1)
        {
            base = path;
            extension = "";
        } else
        {
            base = path.substring(0, dotIndex);
            extension = path.substring(dotIndex);
        }
        outputPath = (new StringBuilder()).append(base).append("_zendeno").append(extension).toString();
        return new File(outputPath);
    }

    protected void handleFailure()
    {
        // The selection is cleared before navigating back, so the user has to choose a file again.
        serverOptionsPanel.clear();
        context.goTo(serverOptionsPanel.getName());
    }

    protected boolean readConfigFile()
    {
        FileInputStream in = null;
        // Clearing first means a failed parse leaves no tree from an earlier file.
        configRoot = null;
        try
        {
            in = new FileInputStream(configFile2);
            BufferedInputStream bufferedIn = new BufferedInputStream(in);
            SAXBuilder builder = new SAXBuilder();
            // Validation is switched off, so a file is accepted without a matching DTD.
            builder.setValidation(false);
            // External DTDs and entities resolve to an empty document
            builder.setEntityResolver(new EntityResolver() {

                public InputSource resolveEntity(String publicId, String systemId)
                {
                    return new InputSource(new ByteArrayInputStream("<?xml version='1.0' encoding='UTF-8'?>".getBytes()));
                }

            });
            Document document = builder.build(bufferedIn);
            in.close();
            // Both root and doctype come from the same parse, so writeConfigFile can reassemble
            // the document.
            configRoot = document.getRootElement();
            docType = document.getDocType();
            return true;
        }
        catch(JDOMException e)
        {
            e.printStackTrace();
            // A JDOMException means the content could not be parsed as XML; the message names the
            // integration through getName.
            FrontendApplication.showMessage(context, (new StringBuilder()).append("The file ").append(configFile2).append("\n").append("does not seem to be a valid ").append(getName()).append(" config file.").toString(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        catch(IOException e)
        {
            e.printStackTrace();
            // in is still null when opening the file failed, and non-null when the failure
            // happened during reading.
            if(in != null)
                try
                {
                    in.close();
                }
                catch(IOException ex) { }
            FrontendApplication.showMessage(context, (new StringBuilder()).append("An error occured while reading ").append(configFile2).toString(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Subclasses return true to write the tree without an XML declaration, as
     * WebSphereSingleServer does.
     */
    protected boolean shouldOmitDeclaration()
    {
        return false;
    }

    protected boolean writeConfigFile()
    {
        Format format = Format.getPrettyFormat();
        format.setOmitDeclaration(shouldOmitDeclaration());
        XMLOutputter outputter = new XMLOutputter(format);
        // JDOM lets an element have only one parent, so the root must leave its parsed Document
        // before a new Document can take it.
        configRoot.detach();
        Document document = new Document(configRoot);
        if(docType != null)
            document.setDocType((DocType)docType.clone());
        FileOutputStream out = null;
        try
        {
            out = new FileOutputStream(outputConfigFile);
            // The pretty format reindents the whole tree, so the whitespace of the written file
            // can differ from the original.
            outputter.output(document, out);
        }
        catch(IOException e)
        {
            FrontendApplication.showMessage(context, (new StringBuilder()).append("An error occured while writing ").append(outputConfigFile).toString(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        finally
        {
            // The stream is closed on both the success and the failure path.
            if(out != null)
                try
                {
                    out.close();
                }
                catch(IOException ex) { }
        }
        return true;
    }

}

package com.drarotro.common.services.ftp;

import com.google.inject.assistedinject.Assisted;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.drarotro.common.utils.ConfigurationFactory;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.common.utils.file.FileResource;
import com.drarotro.common.utils.file.OBFileUtil;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.ftp.FTPDocument;
import com.drarotro.easycapture.core.model.ftp.FTPFolder;
import com.drarotro.easycapture.core.model.ftp.FTPItem;
import com.drarotro.easycapture.core.model.output.ftp.SFTPOption;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.apache.commons.configuration2.ex.ConfigurationException;

/**
 * Manage the connexion with a serveur thanks to JSch
 */
public class SFTPService extends AFTPService implements ISFTPService {
	private final HostContext hostContext;
	private SFTPOption ftpOption;
	
    private Session session = null;
    private Channel channel = null;
    private ChannelSftp sftp = null;

    /**
     * Create an instance with config settings
     * 
     * @param ftpOption ftp parameters
     * @param hostContext host context
     */
    public SFTPService(SFTPOption ftpOption,HostContext hostContext) {
        this.ftpOption = ftpOption;
        this.hostContext = hostContext;
    }
    
    @Inject
	public SFTPService(@Assisted HostContext hostContext) {
		this(null,hostContext);
	}
    
    @Override
	public File getKnowHostFile() {
		if (hostContext == null) {
			return null;
		}
		
		try {
			return new File(ConfigurationFactory.getInstance().getConfigFileClasspath(hostContext,FileResource.ftpKnowHost));
		} catch (ConfigurationException e) {
			return null;
		}
	}
    
    @Override
	public void saveKnowHostFile(File file) throws IOException {
		File contextFile = getKnowHostFile();
		
		if (contextFile == null || file == null) {
			return;
		}
		if (!contextFile.exists()) {
			OBFileUtil.createFileAndParentFolderIfNeeded(contextFile);
		}
		
		com.drarotro.module.utils.OBFileUtil.copyFile(file, contextFile);
	}
	
    @Override
	public void deleteKnowHostFile() {
		File contextFile = getKnowHostFile();
		
		if (contextFile == null) {
			return;
		}
		contextFile.delete();
	}
	
    /**
     * Open connexion to ftp server
     * @throws OBFTPException
     */
    @Override
    public void openConnexion() throws OBFTPException {
        try {
        	if (channel != null || session != null || ftpOption == null) {
        		return;
        	}
        	
            JSch ssh = new JSch();
            
            File knowHostFile = getKnowHostFile();
    		boolean haveKnowHostFile = (knowHostFile != null && knowHostFile.exists());
            if (haveKnowHostFile) {
                ssh.setKnownHosts(knowHostFile.getAbsolutePath());
            }

            session = ssh.getSession(ftpOption.getLogin(), ftpOption.getHostName(), ftpOption.getPort());
            
            if (ftpOption.getPassword() != null && !ftpOption.getPassword().isEmpty()) {
                session.setPassword(ftpOption.getPassword());
            }

            if (!haveKnowHostFile) {
                session.setConfig("StrictHostKeyChecking", "no");
            }

            session.connect();	
            
			channel = session.openChannel("sftp");
            channel.connect();
            
            sftp = (ChannelSftp) channel;
		} catch (JSchException e) {
			// What was opened is closed and cleared, so a retry connects again.
			closeConnexion();
			throw new OBFTPException("Can not open connexion",e);
		}
    }

    /**
     * Close connexion to ftp server
     * @throws OBFTPException
     */
    @Override
    public void closeConnexion() throws OBFTPException {
    	// Disconnect channel
    	if (channel != null) {
    		channel.disconnect();
    	}
    	// Disconnect session
        if (session != null) {
        	session.disconnect();
        }
        // Cleared so that a later openConnexion connects again, starting at the login root.
        channel = null;
        session = null;
        sftp = null;
        breadCrumb = new ArrayList<>();
    }
    
    /**
     * Test if connexion is available 
     * @return boolean test result
     */
    @Override
    public boolean testConnexion() {
        return sftp != null && sftp.isConnected();
    }
    
    @Override
    public boolean changeDirectory(String path, boolean fromRoot) throws OBFTPException {
    	try {
    		if (fromRoot && sftp != null) {
    			for (String i : getBreadcrumb()) {
    				sftp.cd("../");
    			}
    		}
    		if (sftp != null) {
    			sftp.cd(path);
    		}
    	} catch (SftpException e) {
    		throw new OBFTPException("Can not change directory : "+path,e);
    	}
        return super.changeDirectory(path, fromRoot);
    }
    
    /**
     * Create a new path for current ftp server
     * @param path path to create
     * @return true if path is correctly created
     * @throws OBFTPException
     */
    @Override
    public boolean createDirectory(String path) throws OBFTPException {
        try {
        	if (sftp != null) {
        		sftp.mkdir(path);
        	}
        } catch (SftpException e) {
        	throw new OBFTPException("Can not create directory to : "+path,e);
		}
        return true;
    }
    
    public FTPItem createFTPItem(ChannelSftp.LsEntry pFTPObject){
        if (pFTPObject == null || pFTPObject.getAttrs() == null){
            return null;
        }
        if (pFTPObject.getAttrs().isDir()) {
            return new FTPFolder(pFTPObject.getFilename(), new Date(((long) pFTPObject.getAttrs().getMTime()) * 1000),getBreadcrumb());
        } else {
            return new FTPDocument(pFTPObject.getFilename(), new Date(((long) pFTPObject.getAttrs().getMTime()) * 1000),getBreadcrumb());
        }
    }
    
    /**
     * List all children into current ftp path
     * @return list of FTPItem
     * @throws OBFTPException
     */
    @Override
    public List<FTPItem>  listChildren() throws OBFTPException {
    	try {
    		if (sftp == null) {
    			return Collections.emptyList();
    		}
	    	return ListOperationUtils.filterAndCastList(sftp.ls("./").stream(), ChannelSftp.LsEntry.class)
	    			.map(this::createFTPItem)
	    			.filter(Objects::nonNull)
	    			.collect(Collectors.toList());
		} catch (SftpException e) {
			throw new OBFTPException("Can not list directories",e);
		}
    }

    /**
     * Delete specific file into current ftp path
     * @param path path of file to delete
     * @return true if file deleted
     * @throws OBFTPException
     */
    @Override
    public boolean deleteFile(String path) throws OBFTPException {
    	try{
    		if (sftp == null) {
    			return false;
    		}
    		sftp.rm(path);
    		return true;
    	} catch (SftpException e) {
    		throw new OBFTPException("Can not list delete file : "+path,e);
    	}
    }
    
    /**
     * Delete specific directory into current ftp path
     * @param path path of directory to delete
     * @return true if directory deleted
     * @throws OBFTPException
     */
    @Override
    public boolean deleteDirectory(String path) throws OBFTPException {
    	try{
    		if (sftp == null) {
    			return false;
    		}
    		sftp.rmdir(path);
    		return true;
    	} catch (SftpException e) {
    		throw new OBFTPException("Can not list delete directory : "+path,e);
    	}
    }

    /**
     * Upload a file to the server
     * @param fileInputStream inpustream of file
     * @param outputFileName output path of file
     * @throws OBException
     */
    @Override
    public boolean uploadFile(InputStream fileInputStream, String outputFileName) throws OBException {
    	
    	OBException exception = null;
    	try {
    		if (sftp == null) {
    			return false;
    		}
    		sftp.put(fileInputStream, outputFileName);
    	} catch (SftpException e) {
    		exception = new OBFTPException("Can not upload file to ftp", e);
    	} finally {
			try {
	    		if (fileInputStream != null) {
	    			fileInputStream.close();
	    		}
			} catch (IOException e) {
			}
    	}
    	
    	if (exception != null) {
    		throw exception;
    	}
    	return true;
    }
    
    /**
     * Download a file from the server
     * @param tempFile local file to write into
     * @param remoteFilePath path of file on the server
     * @throws OBException
     */
    @Override
    public boolean downloadFile(File tempFile,String remoteFilePath) throws OBException {
    	OBException exception = null;
    	FileOutputStream out = null;
    	try {
			out = new FileOutputStream(tempFile);
			sftp.get(remoteFilePath, out);
		} catch (Exception e) {
			exception = new OBFTPException("Can not download file from ftp : " + remoteFilePath, e);
		} finally {
			try {
				if (out != null) {
					out.close();		
				}
			} catch (IOException e) {
			}
		}
    	if (exception != null) {
    		throw exception;
    	}
		return true;
	}

}

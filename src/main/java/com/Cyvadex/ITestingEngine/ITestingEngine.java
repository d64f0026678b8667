package com.Cyvadex.ITestingEngine;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.security.Key;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.management.modelmbean.XMLParseException;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public final class ITestingEngine {

/**	@brief Address of the authorization server; the system property itestingengine.authStr points it elsewhere.
*/
	String authStr = System.getProperty("itestingengine.authStr", "http://acme.example/auth");

/**	@brief Proxy to reach the authorization server through, set by AuthConnect.
*/
	Proxy proxy;

/**	@brief Switched on by the system property itestingengine.debug: AuthConnect writes to debug.out.
*/
	boolean debugMode = Boolean.getBoolean("itestingengine.debug");

	JFrame serialFrame;

	JTextField serialField;

	JButton nextButton;

	JLabel statusLabel, sl2, sl3;

	JProgressBar pbar;

	public ITestingEngine() {
		
		if (!checkInfo() && !checkSet()) {
			JOptionPane.showMessageDialog(null, "Install error, please reinstall Acme Exam Simulator or contact customer support.", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	private boolean checkInfo() {
		if (!new File("./exams/exam.info").exists()) {
			return false;
		}
		serialField = new JTextField(30);
		nextButton = new JButton("Next");
		statusLabel = new JLabel("Please enter your authorization string and click Next.");
		sl2 = new JLabel(" ");
		sl3 = new JLabel(" ");
		pbar = new JProgressBar();
		nextButton.addActionListener(e -> {
			nextButton.setEnabled(false);
			statusLabel.setText("Connecting to the acme.example Authorization Server...");
			sl2.setText(" ");
			sl3.setText(" ");
			new Thread(new AuthConnect(serialField.getText())).start();
		});
		JPanel entry = new JPanel();
		entry.add(serialField);
		entry.add(nextButton);
		JPanel center = new JPanel(new GridLayout(0, 1));
		center.add(entry);
		center.add(statusLabel);
		center.add(sl2);
		center.add(sl3);
		center.add(pbar);
		serialFrame = new JFrame("Acme Exam Simulator Authorization");
		serialFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		serialFrame.add(new EHeaderPanel(), BorderLayout.NORTH);
		serialFrame.add(new ESidePanel(false), BorderLayout.WEST);
		serialFrame.add(new ESidePanel(true), BorderLayout.EAST);
		serialFrame.add(new EFooterPanel(), BorderLayout.SOUTH);
		serialFrame.add(center, BorderLayout.CENTER);
		serialFrame.setSize(800, 320);
		serialFrame.setLocationRelativeTo(null);
		serialFrame.setVisible(true);
		return true;
	}

/**	@brief Called by AuthConnect when it ends: on failure the user may press Next again, on success the
	window closes and the installed exam starts as on a new start.
*/
	void threadDone(boolean done) {
		if (done) {
			serialFrame.dispose();
			new ITestingEngine();
		} else {
			nextButton.setEnabled(true);
		}
	}

	private boolean checkSet() {
		if (new File("./exams/exam.exj.set").exists()) {
			try {
				Class c = new EClassLoader().loadClass("com.Cyvadex.ITestingEngine.ETestEngine");
				Object o = c.newInstance();
				Method m = c.getDeclaredMethod("createAndShowGUI");
				m.invoke(o);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			return false;
		}
		return false;
	}

	public static void main(String[] args) {
		new ITestingEngine();
	}
	class EHeaderPanel extends JPanel implements ImageObserver {
		
		ImageIcon topLeft = new ImageIcon(ITestingEngine.class.getResource("images/header-top-left.gif"));
		ImageIcon topRight = new ImageIcon(ITestingEngine.class.getResource("images/header-top-right.gif"));
		ImageIcon topCenter = new ImageIcon(ITestingEngine.class.getResource("images/header-top-center.gif"));
		ImageIcon bgTile;
		
		public EHeaderPanel() {
			
			setMinimumSize(new Dimension(0, topLeft.getIconHeight()));
			setMaximumSize(new Dimension(10000, topLeft.getIconHeight()));
			setPreferredSize(new Dimension(0, topLeft.getIconHeight()));
			setBackground(Color.WHITE);
		}
		
		public void paint(Graphics g) {
			
			super.paint(g);
			
	// Draw the stretched header background, the corners and the centred top image
			
			Dimension d = this.getSize(null);
			
			g.drawImage(topCenter.getImage(), 0, 0, d.width, topCenter.getIconHeight(), Color.WHITE, this);
			
			g.drawImage(topRight.getImage(), d.width-topRight.getIconWidth(), 0, Color.WHITE, this);
			
			g.drawImage(topLeft.getImage(), 0, 0, Color.WHITE, this);
			
			int midWidth = (d.width - topCenter.getIconWidth()) / 2;
			
			g.drawImage(topCenter.getImage(), midWidth, 0, Color.WHITE, this);
			
		}
		
		public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
			
			return false;
		}
		
	}
	
	class EFooterPanel extends JPanel implements ImageObserver {
		
		ImageIcon footerTile = new ImageIcon(ITestingEngine.class.getResource("images/bg-footer.gif"));
		
		ImageIcon leftCorner;
		
		ImageIcon rightCorner = new ImageIcon(ITestingEngine.class.getResource("images/footer-bottom-right.gif"));
		
		public EFooterPanel() {
			
			leftCorner = new ImageIcon(ITestingEngine.class.getResource("images/footer-bottom-left.gif"));
			
			setMinimumSize(new Dimension(0, rightCorner.getIconHeight()));
			setMaximumSize(new Dimension(10000, rightCorner.getIconHeight()));
			setPreferredSize(new Dimension(0, rightCorner.getIconHeight()));
		}
		
		public void paint(Graphics g) {
			
			super.paint(g);
			
			Dimension d = this.getSize(null);
			
			g.drawImage(footerTile.getImage(), 0, d.height - footerTile.getIconHeight(), d.width, footerTile.getIconHeight(), Color.WHITE, this);
			
			g.drawImage(leftCorner.getImage(), 0, 0, leftCorner.getIconWidth(), leftCorner.getIconHeight(), Color.WHITE, this);
			
			g.drawImage(rightCorner.getImage(), d.width - rightCorner.getIconWidth(), 0, rightCorner.getIconWidth(), rightCorner.getIconHeight(), Color.WHITE, this);
			
		}
		
		public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
			
			return false;
		}
		
	}
	
	class ESidePanel extends JPanel implements ImageObserver {
		
		ImageIcon sideTile;
		
		public ESidePanel(boolean right) {
			
			if (right) {
				
				sideTile = new ImageIcon(ITestingEngine.class.getResource("images/bg-frame-right.gif"));
				
			} else {
				
				sideTile = new ImageIcon(ITestingEngine.class.getResource("images/bg-frame-left.gif"));
			}
			
			setMinimumSize(new Dimension(sideTile.getIconWidth(), 0));
			setMaximumSize(new Dimension(sideTile.getIconWidth(), 10000));
			setPreferredSize(new Dimension(sideTile.getIconWidth(), 0));
		}
		
		public void paint(Graphics g) {
			
			super.paint(g);
			
			Dimension d = this.getSize(null);
			
			g.drawImage(sideTile.getImage(), 0, 0, sideTile.getIconWidth(), d.height, Color.WHITE, this);
		}
		
		public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
			
			return false;
		}
	}
	/**
	 * @brief The AuthConnect class is a Runnable that checks the authorization with the authorization server and
	 * downloads the exam files and simulator updates if authorization has been granted.
	 */
	class AuthConnect implements Runnable {
		
	/**	@brief The vendor string read from exam.info.
	*/
		String vendor,
		/**	@brief The code string read from exam.info.
		*/
			   code,
		/**	@brief The examtime string read from exam.info.
		*/
			   examTime,
		/**	@brief The userserial string passed in by the caller and sent to the authorization server.
		*/
			   userserial,
		/**	@brief The filetype string read from exam.info.
		*/
			   filetype;
		
	/**	@brief Inizialization of the AuthConnect object.
	*/
		public AuthConnect(String us) {
			
	/**	@brief Inizialization of the serial number
	*/
			userserial = us;
			
			File infoFile = new File("./exams/exam.info");
			
			if (infoFile.exists()) {
				
				try {
					
					ObjectInputStream in = new ObjectInputStream(new FileInputStream(infoFile));
					
					vendor = (String) in.readObject();
					
					code = (String) in.readObject();
					
					examTime = (String) in.readObject();
					
					filetype = (String) in.readObject();
					
					in.close();
					
				} catch (Exception e) {}
			}
		}
		
	/**	@brief The run method of the thread.
	*/
		public void run() {
			
	/**	@brief Last response read from the authorization server.
	*/
			String checkStr = "";
			
	/**	@brief Sizes reported by the server: code update, exam .set file and exam archive.
	*/
			int codeUpdateSize = -1, setFileSize = -1, examFileSize = -1;
			
	/**	@brief Debug output stream for server responses and stack traces.
	*/
			FileOutputStream fos = null;
			
			try {
				
				if (debugMode) fos = new FileOutputStream("debug.out");
				
				proxy = findProxy(new URI(authStr));
				
	/**	@brief API string for check the authorization state.
	*/
				String authq = authStr + "?m=a&s=" + userserial +"&v=" + vendor +"&c=" + code + "&t=0&ft=" + filetype + "&et=" + examTime;
				
	/**	@brief Replace all spaces between strings with the code %20. It is the escape sequence for a space character.
	*/
				authq = authq.replaceAll(" ", "%20");
				
	/**	@brief Byte array for reading content and write it to a file.
	*/
				byte[] buffer = new byte[1024];
				
				URL url = new URL(authq);
				
				URLConnection con;
				
	/**	@brief Buffered stream over the response of the authorization server.
	*/
				BufferedInputStream bi = null;
				
				int i;
				
				try {
					
					if (proxy != null) {
						
	/**	@brief Connect to the authorization server passing through the proxy (if one has been detected).
	*/
						con = url.openConnection(proxy);
						
					} else {
						
	/**	@brief Generic connection by the URL object.
	*/
						con = url.openConnection();
					}
					
	/**	@brief Get the input stream of the socket (the response of Authorization Server).
	*/
					bi = new BufferedInputStream(con.getInputStream());
					
				} catch (Exception ce) {
					
					if (debugMode) {
						
						try {
							
							ce.printStackTrace(new PrintStream(fos));
							
							fos.close();
							
						} catch (Exception fe) {}
					}
					
					statusLabel.setText("Unable to connect to the acme.example Authorization Server.");
					
					sl2.setText("This problem can be caused by temporary network problems or a firewall setting on your side.");
					
					sl3.setText("Please try again by clicking the Next button.");
					
					threadDone(false);
					
					return;
				}
				
	/**	@brief Read the response; checkStr holds the last chunk read.
	*/
				while ((i = bi.read(buffer, 0, buffer.length)) != -1)
					checkStr = new String(buffer);
					
	/**	@brief Checks the authorization response code to see if it contains "Authorized" string.
	*/
					if (checkStr.indexOf("Authorized") == -1) {
					
					if (debugMode) {
						
						try {
							
	/**	@brief If the module is in debug mode, write the response of the Authorization Server to the debug stream.
	*/
							fos.write(checkStr.getBytes());
							
							fos.close();
							
						} catch (Exception fe) {}
					}
					
					statusLabel.setText("Authorization error, please re-enter your authorization string.");
					
					threadDone(false);
					
					return;
					
				}
				
				authq = authStr + "?m=au&s=" + userserial +"&v=" + vendor +"&c=" + code + "&t=0&ft=" + filetype + "&et=" + examTime;
				
				authq = authq.replaceAll(" ", "%20");
				
				url = new URL(authq);
				
				try {
					
					if (proxy != null) {
						
						con = url.openConnection(proxy);
						
					} else {
						
						con = url.openConnection();
					}
					
					bi = new BufferedInputStream(con.getInputStream());
					
				} catch (Exception ce) {
					
					if (debugMode) {
						
						try {
							
							ce.printStackTrace(new PrintStream(fos));
							
							fos.close();
							
						} catch (Exception fe) {}
					}
					
					statusLabel.setText("Unable to connect to the acme.example Authorization Server.");
					
					sl2.setText("This problem can be caused by temporary network problems or a firewall setting on your side.");
					
					sl3.setText("Please try again by clicking the Next button.");
					
					threadDone(false);
					
					return;
				}
				
				while ((i = bi.read(buffer, 0, buffer.length)) != -1) 
					checkStr = new String(buffer);
					
				Pattern pattern = Pattern.compile("Exam Update ([0-9]*) ([0-9]*)");
				
				Matcher mt = pattern.matcher(checkStr);
				
				if (mt.find()) {
					
					try {
						
						examFileSize = Integer.parseInt(mt.group(1));
						
						setFileSize = Integer.parseInt(mt.group(2));
						
					} catch (Exception ne) {}
				}
				
				pattern = Pattern.compile("Code Update ([0-9]*)");
				
				mt = pattern.matcher(checkStr);
				
				if (mt.find()) {
					
					try {
						
						codeUpdateSize = Integer.parseInt(mt.group(1));
						
					} catch (Exception ne) {}
				}
				
				if (setFileSize <= 0 || examFileSize <= 0) {
					
					if (debugMode) {
						
						try {
							
							fos.write(checkStr.getBytes());
							
							fos.close();
							
						} catch (Exception fe) {}
					}
					
					statusLabel.setText("Authorization exception, unable to determine exam file size. Please contact acme.example support.");
					
					threadDone(false);
					
					return;
					
				}
				
				authq = authStr + "?m=ues&s=" + userserial +"&v=" + vendor +"&c=" + code + "&t=0&ft=" + filetype + "&et=" + examTime;
				
				authq = authq.replaceAll(" ", "%20");
				
				url = new URL(authq);
				
				try {
					
					if (proxy != null) {
						
						con = url.openConnection(proxy);
						
					} else {
						
						con = url.openConnection();
					}
					
					bi = new BufferedInputStream(con.getInputStream());
					
				} catch (Exception ce) {
					
					if (debugMode) {
						
						try {
							
							ce.printStackTrace(new PrintStream(fos));
							
							fos.close();
							
						} catch (Exception fe) {}
					}
					
					statusLabel.setText("Unable to connect to the acme.example Authorization Server.");
					
					sl2.setText("This problem can be caused by temporary network problems or a firewall setting on your side.");
					
					sl3.setText("Please try again by clicking the Next button.");
					
					threadDone(false);
					
					return;
				}
				
				pbar.setMinimum(0);
				
				pbar.setMaximum(setFileSize);
				
				pbar.setValue(0);
				
	/**	@brief Open an output stream to the exam .set file for writing purpose.
	*/
				FileOutputStream downloadOut = new FileOutputStream("./exams/exam.tmp.set");
				
				statusLabel.setText("Downloading exam files, please be patient...");
				
				while ((i = bi.read(buffer, 0, buffer.length)) != -1) {
					
					downloadOut.write(buffer, 0, i);
					
					pbar.setValue(pbar.getValue() + i);
				}
				
				downloadOut.close();
				
				bi.close();
				
				authq = authStr + "?m=ue&s=" + userserial +"&v=" + vendor +"&c=" + code + "&t=0&ft=" + filetype + "&et=" + examTime;
		
				authq = authq.replaceAll(" ", "%20");
				
				url = new URL(authq);
				
				try {
					
					if (proxy != null) {
						
						con = url.openConnection(proxy);
						
					} else {
						
						con = url.openConnection();
					}
					
					bi = new BufferedInputStream(con.getInputStream());
					
				} catch (Exception ce) {
					
					if (debugMode) {
						
						try {
							
							ce.printStackTrace(new PrintStream(fos));
							
							fos.close();
							
						} catch (Exception fe) {}
					}
					
					statusLabel.setText("Unable to connect to the acme.example Authorization Server.");
					
					sl2.setText("This problem can be caused by temporary network problems or a firewall setting on your side.");
					
					sl3.setText("Please try again by clicking the Next button.");
					
					threadDone(false);
					
					return;
				}
				
				pbar.setMinimum(0);
				
				pbar.setMaximum(examFileSize);
				
				pbar.setValue(0);
				
	/**	@brief Open an output stream to the file for writing purpose.
	*/
				downloadOut = new FileOutputStream("./exams/exam.tmp");
				
				
				statusLabel.setText("Downloading exam files, please be patient...");
				
				while ((i = bi.read(buffer, 0, buffer.length)) != -1) {
					
					downloadOut.write(buffer, 0, i);
					
					pbar.setValue(pbar.getValue() + i);
				}
				
				downloadOut.close();
				
				bi.close();
				
				
	/**	@brief Reads the two keys from the downloaded .set file.
	*/
				ObjectInputStream eis = null;
				
	/**	@brief Security module that helps decrypt the exam archive.
	*/
				Cipher cipher = null;
				
	/**	@brief First key read from the .set file.
	*/
				Key ekey = null;
				
	/**	@brief Second key read from the .set file, used to decrypt the exam archive.
	*/
				Key ivkey = null;
				
	/**	@brief Parsed exam document, used to verify the download.
	*/
				Document cDocument = null;
				
				try {
					
					eis = new ObjectInputStream(new FileInputStream("./exams/exam.tmp.set"));
					
					ekey = (Key) eis.readObject();
					
					ivkey = (Key) eis.readObject();
					
					eis.close();
					
	/**	@brief Create an instance of the cipher module.
	*/
					cipher = Cipher.getInstance("AES");
					
	/**	@brief Initialize the cipher module to decrypt the file.
	*/
					cipher.init(Cipher.DECRYPT_MODE, ivkey);
					
	/**	@brief Open the downloaded exam archive.
	*/
					JarFile jf = new JarFile("./exams/exam.tmp");
					
					ZipEntry examEntry = jf.getEntry("exam.exa");
					
					if (examEntry == null) {
						
						examEntry = jf.getEntry("1.exa");
						
					}
					
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					
					dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					
					cDocument = dbf.newDocumentBuilder().parse(new CipherInputStream(jf.getInputStream(examEntry), cipher));
					
					jf.close();
					
					if (cDocument == null) {
						
						throw new XMLParseException();
						
					}
					
				} catch (Exception pce) {
					
	/**	@brief Signal the user to try again.
	*/
					statusLabel.setText("Download Error");
					
					sl2.setText("This problem can be caused by network or permission problems on your computer.");
					
					sl3.setText("Please use a new authorization string and try again. If the problem persists contact acme.example support.");
					
					threadDone(false);
					
					return;
					
				}
					
	/**	@brief Copy the verified exam archive to exam.exj.
	*/
				FileOutputStream copyOut = new FileOutputStream("./exams/exam.exj");
				
				FileInputStream copyIn = new FileInputStream("./exams/exam.tmp");
				
				while ((i = copyIn.read(buffer, 0, buffer.length)) != -1) {
					
					copyOut.write(buffer, 0, i);
				
				}
				
				copyIn.close();
				
				copyOut.close();
				
							
	/**	@brief Read the two keys from the downloaded .set file again.
	*/
				eis = new ObjectInputStream(new FileInputStream("./exams/exam.tmp.set"));
				
				ekey = (Key) eis.readObject();
				
				ivkey = (Key) eis.readObject();
				
				eis.close();
				
	/**	@brief Create exam.exj.set with both keys and the settings collected about this session.
	*/
				Properties ed = new Properties();
				
				ed.setProperty("user.country", System.getProperty("user.country"));
				
				ed.setProperty("user.dir", System.getProperty("user.dir"));
				
				ed.setProperty("java.awt.graphicsenv", System.getProperty("java.awt.graphicsenv"));
				
				ed.setProperty("java.io.tmpdir", System.getProperty("java.io.tmpdir"));
				
				ed.setProperty("os.name", System.getProperty("os.name"));
				
				ed.setProperty("user.home", System.getProperty("user.home"));
				
				ed.setProperty("user.name", System.getProperty("user.name"));
				
				ed.setProperty("user.language", System.getProperty("user.language"));
				
				ed.setProperty("sun.cpu.endian", System.getProperty("sun.cpu.endian"));
				
				ed.setProperty("sun.cpu.isalist", System.getProperty("sun.cpu.isalist"));
				
				ed.setProperty("userserial", userserial);
				
				ed.setProperty("usertime", Long.toString((new Date()).getTime()));
				
				ed.setProperty("filetype", filetype);
				
				ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream("./exams/exam.exj.set"));
				
				oos.writeObject(ekey);
				
				oos.writeObject(ivkey);
				
				oos.writeObject(ed);
				
				oos.close();
								
	/**	@brief If there is a code update, download the new file.
	*/
				if (codeUpdateSize > 0) {
					
					authq = authStr + "?m=uc&s=" + userserial +"&v=" + vendor +"&c=" + code + "&t=0&ft=" + filetype + "&et=" + examTime;
					
					authq = authq.replaceAll(" ", "%20");
					
					url = new URL(authq);
					
					try {
						
						if (proxy != null) {
							
							con = url.openConnection(proxy);
							
						} else {
							
							con = url.openConnection();
						}
						
						bi = new BufferedInputStream(con.getInputStream());
						
					} catch (Exception ce) {
						
						if (debugMode) {
							
							try {
								
								ce.printStackTrace(new PrintStream(fos));
								
								fos.close();
								
								} catch (Exception fe) {}
							}
						
						statusLabel.setText("Unable to connect to the acme.example Authorization Server.");
						
						sl2.setText("This problem can be caused by temporary network problems or a firewall setting on your side.");
						
						sl3.setText("Please try again by clicking the Next button.");
						
						threadDone(false);
						
						return;
					}
					
					pbar.setMinimum(0);
					
					pbar.setMaximum(codeUpdateSize);
					
					pbar.setValue(0);
					
	/**	@brief Open an output stream to the file for writing purpose.
	*/
					downloadOut = new FileOutputStream("./bin/itestingengine.tmp");
					
					statusLabel.setText("Downloading Exam Simulator updates, please be patient...");
					
					while ((i = bi.read(buffer, 0, buffer.length)) != -1) {
						
						downloadOut.write(buffer, 0, i);
						
						pbar.setValue(pbar.getValue() + i);
					}
					
					downloadOut.close();
					
					bi.close();
					
					try {
						
						JarFile rjf = new JarFile("./bin/itestingengine.tmp");
						
	/**	@brief Test the archive of the .jar file, and create a new .jar file (if there are no errors).
	*/
						ZipEntry zie = rjf.getEntry("com/Cyvadex/ITestingEngine/ITestingEngine.class");
						
						InputStreamReader isr = new InputStreamReader(rjf.getInputStream(zie));
						
						while (isr.read() != -1);
						
						rjf.close();
						
	/**	@brief Replace the engine jar with the downloaded update.
	*/
						copyOut = new FileOutputStream("./bin/itestingengine.jar");
						
						copyIn = new FileInputStream("./bin/itestingengine.tmp");
						
						while ((i = copyIn.read(buffer, 0, buffer.length)) != -1) {
							
							copyOut.write(buffer, 0, i);
						}
						
						copyIn.close();
						
						copyOut.close();
						
					} catch (Exception ee) {}
					
				}
						
			} catch (Exception e) {
				
				if (debugMode) {
					
					try {
						
						e.printStackTrace(new PrintStream(fos));
						
						fos.close();
						
					} catch (Exception fe) {}
					
				}
				
				try {
					
					FileOutputStream seo = new FileOutputStream("error.out");
					
					e.printStackTrace(new PrintStream(seo));
					
					seo.close();
					
				} catch (Exception see) {}
				
				statusLabel.setText("Authorization exception, please contact acme.example support.");
				
				threadDone(false);
				
				return;
			}
			
			File f = new File("./exams/exam.info");
			
			try {
				
				f.delete();
				
			} catch(Exception e) {}
			
			threadDone(true);
			
			if (codeUpdateSize > 0) {
				
				JOptionPane.showMessageDialog(serialFrame, "Update complete, please restart Exam Simulator", "Exam Simulator Update", JOptionPane.INFORMATION_MESSAGE);
				
				System.exit(0);
				
			}
			
			if (debugMode) {
				
				try {
					
					fos.close();
					
				} catch (Exception fe) {}
			}
		}
		
/**	@brief Returns the first proxy offered by the default proxy selector for the given URI when it offers more
	than one, otherwise no proxy.
*/
		private Proxy findProxy(URI u) {
				
	/**	@brief In here we scan for a valid proxy configuration.
	*/
			try {
					
				List<Proxy> proxies = ProxySelector.getDefault().select(u);
				
				if (proxies.size() > 1) { 
					
					return proxies.get(0);
					
				}
				
			} catch (IllegalArgumentException ie) {}
					
			return Proxy.NO_PROXY;
		}
	}
}

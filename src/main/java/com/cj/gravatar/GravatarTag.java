/*
 * JSP body tag that writes an img element showing the Gravatar image for an email address. The
 * address comes from the email attribute or, if that is unset, from the trimmed tag body captured
 * in doAfterBody. doEndTag lowercases and MD5-hashes it, then writes the tag. Finally it resets
 * all fields to their defaults, so a reused instance starts fresh.
 */
package com.cj.gravatar;

import java.math.BigInteger;
import java.security.MessageDigest;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class GravatarTag extends BodyTagSupport
{	
	private String email = null;
	/**
	 * Width and height go unchanged into the inline CSS, so they must carry their own units.
	 */
	private String width = "80px";
	private String height = "80px";
	
	/**
	 * Stays null when the body is never evaluated; doEndTag treats that as empty.
	 */
	private String sBody;

	public void setWidth(String width) {
		this.width = width;
	}

	public String getWidth() {
		return width;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getHeight() {
		return height;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	@Override
	public int doAfterBody() throws JspException
	{
		BodyContent bodyContent = this.getBodyContent();
		
		if (bodyContent == null)
			sBody = "";
		else
			sBody = bodyContent.getString().trim();
		
		// Clearing the buffered body keeps its text out of the page output.
		if (bodyContent != null)
			bodyContent.clearBody();	

		return SKIP_BODY;
	}
	
	
	@Override
	public int doEndTag() throws JspException
	{
		String hash = "";
		
		if (sBody == null)
			sBody = "";
		
		// A non-null email, even an empty one, passes this check.
		if (sBody.length() == 0 && email == null)
			throw new JspException("You must set body or email parameter");
		
		if (email == null)				
			email = sBody;		
		
		email = email.trim();
		email = email.toLowerCase();
		
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
		
			byte[] buffer = email.getBytes();
		
			md.update(buffer, 0, buffer.length);
		    byte[] digest = md.digest();
		    BigInteger hashint = new BigInteger(1, digest);
		    // zero-padded 32-digit hex of the MD5 digest
		    hash = String.format("%1$032X", hashint);
		} catch (Exception x) {
			throw new JspException(x.toString());
		}
		
	    // %X gives uppercase hex, zero-padded to 32 digits; a value of 255 becomes thirty zeros
	    // then "FF", lowercased here to "ff".
	    hash = hash.toLowerCase();
	        
	    String imgstr = "<img alt='' style='border:0;width:" + width + ";height:" + height + ";' src='http://www.gravatar.com/avatar/" + hash + ".jpg'/>";
				
		try
		{
			pageContext.getOut().write(imgstr);
		}
		catch (Exception x) {throw new JspException(x.toString());}
		
		dropData();
		
		return EVAL_PAGE;
	}
	
	@Override
	public void release()
	{	
		dropData();
	}
	
	private void dropData() 
	{
		email = null;
		sBody = null;
		width = "80px";
		height = "80px";
	}

}

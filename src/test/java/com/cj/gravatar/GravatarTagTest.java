/*
 * Checks that the tag writes a Gravatar image element for an email given as an attribute or as
 * body text, and that letter case and surrounding spaces in the email do not change the hash. The
 * tests share one mocked writer and one tag instance across runs. They also show that the
 * attribute wins over the body and that width and height can be set. A run with no email fails,
 * and nothing set on the tag survives doEndTag or release.
 */
package com.cj.gravatar;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;

import org.junit.Test;

public class GravatarTagTest
{
	private static final String SOMEONE = "16d113840f999444259f73bac9ab8b10";
	private static final String OTHER = "037c22c3f06bb907fbfbbdf5bf6056cb";

	private JspWriter out = mock(JspWriter.class);
	private GravatarTag tag = new GravatarTag();

	/**
	 * Calls the tag's methods in the order a JSP container does; a null argument skips that
	 * attribute or the whole body phase.
	 */
	private void run(String email, String body) throws JspException
	{
		PageContext page = mock(PageContext.class);
		when(page.getOut()).thenReturn(out);
		tag.setPageContext(page);
		if (email != null)
			tag.setEmail(email);
		tag.doStartTag();
		if (body != null)
		{
			BodyContent content = mock(BodyContent.class);
			when(content.getString()).thenReturn(body);
			tag.setBodyContent(content);
			tag.doInitBody();
			tag.doAfterBody();
			// Requires doAfterBody to clear the buffered body content.
			verify(content).clearBody();
		}
		tag.doEndTag();
	}

	private void assertImg(String hash) throws Exception
	{
		// With no width or height set, the tag must write exactly this markup, using the 80px
		// default.
		verify(out).write("<img alt='' style='border:0;width:80px;height:80px;' src='http://www.gravatar.com/avatar/" + hash + ".jpg'/>");
	}

	@Test
	public void emailAttribute() throws Exception
	{
		run("Someone@Example.com", null);
		assertImg(SOMEONE);
	}

	@Test
	public void bodyTextAndAttributeWinning() throws Exception
	{
		run(null, " Someone@EXAMPLE.com ");
		assertImg(SOMEONE);
		// The second run writes OTHER, so the attribute wins over the body text.
		run("Other@Example.org", "someone@example.com");
		assertImg(OTHER);
	}

	@Test
	public void widthAndHeight() throws Exception
	{
		tag.setWidth("120px");
		tag.setHeight("60px");
		run("someone@example.com", null);
		verify(out).write(contains("width:120px;height:60px;"));
	}

	@Test
	public void neitherBodyNorEmail()
	{
		assertEquals("You must set body or email parameter", assertThrows(JspException.class, () -> run(null, null)).getMessage());
		// A body of only spaces counts as no email.
		assertThrows(JspException.class, () -> run(null, "  "));
	}

	@Test
	public void reuseAfterEndTagOrReleaseCarriesNothing() throws Exception
	{
		tag.setHeight("40px");
		run("someone@example.com", "someone@example.com");
		// The earlier email is gone after doEndTag, so this run throws.
		assertThrows(JspException.class, () -> run(null, null));
		run(null, "other@example.org");
		// The expected image uses 80px, so the 40px height was also dropped at doEndTag.
		assertImg(OTHER);
		tag.setWidth("40px");
		tag.setEmail("other@example.org");
		tag.release();
		run(null, "someone@example.com");
		assertImg(SOMEONE);
	}
}

<%@ taglib prefix="g" uri="http://cj.com/gravatar" %>
<g:gravatar email="${param.email}" width="40px" height="40px"/>
<g:gravatar>${param.body}</g:gravatar>

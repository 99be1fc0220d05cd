/*
 * Wraps every request in a RepeatableReadRequestWrapper before passing it down the chain, so the
 * signature interceptor can read the body and the controller's @RequestBody binding can still read
 * it afterwards. As a once-per-request filter, internal dispatches of the same request do not wrap
 * it again.
 */
package wang.ramboll.extend.signature.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.filter.OncePerRequestFilter;

import wang.ramboll.extend.signature.wrapper.RepeatableReadRequestWrapper;

/**
 * @className: ServletRequestFilter
 * @description: 包装请求，使请求体可重复读取
 */
public class ServletRequestFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {
        filterChain.doFilter(new RepeatableReadRequestWrapper(request), response);
    }
}
